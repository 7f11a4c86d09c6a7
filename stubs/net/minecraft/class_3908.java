// Stand-in for Minecraft's NamedScreenHandlerFactory (class_3908), not the real interface.
package net.minecraft;

public interface class_3908 extends class_1270 {
}
