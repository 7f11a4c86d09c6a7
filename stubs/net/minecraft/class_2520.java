// Stand-in for Minecraft's NbtElement (class_2520), not the real interface: only what the mod calls.
package net.minecraft;

import java.io.Serializable;

public interface class_2520 extends Serializable {
    byte field_33258 = 8;
    byte field_33260 = 10;

    byte method_10711();
}
