// Stand-in for Minecraft's ServerStatHandler (class_3442), not the real class: a player's stats, kept in memory.
package net.minecraft;

public class class_3442 extends class_3469 {
}
