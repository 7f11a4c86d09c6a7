// Stand-in for Minecraft's PacketCodec (class_9139), not the real interface: an encoder and a decoder together.
package net.minecraft;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
}
