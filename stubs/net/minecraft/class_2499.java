// Stand-in for Minecraft's NbtList (class_2499), not the real class: only what the mod calls.
package net.minecraft;

import java.util.ArrayList;

public final class class_2499 extends ArrayList<class_2520> implements class_2520 {
    /** The type of the held elements (0 when empty). */
    int heldType() {
        return isEmpty() ? 0 : get(0).method_10711();
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    public String method_10608(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2519 string ? string.method_10714() : "";
    }

    @Override
    public byte method_10711() {
        return 9;
    }
}
