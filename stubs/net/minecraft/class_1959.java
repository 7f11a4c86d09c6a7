// Stand-in for Minecraft's Biome (class_1959), not the real class: biomes are known by their registry id.
package net.minecraft;

public final class class_1959 {
}
