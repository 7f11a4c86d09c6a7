// Stand-in for Minecraft's Blocks (class_2246), not the real class: air; other blocks are found in the block registry.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248();

    private class_2246() {
    }
}
