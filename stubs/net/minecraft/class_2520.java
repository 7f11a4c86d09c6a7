// Stand-in for Minecraft's NbtElement (class_2520), not the real interface: only what the mod calls.
package net.minecraft;

public interface class_2520 {
    byte method_10711();
}
