// Stand-in for Minecraft's RegistryByteBuf (class_9129), not the real class: the packet buffer payload codecs use.
package net.minecraft;

public class class_9129 extends class_2540 {
}
