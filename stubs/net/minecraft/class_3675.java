// Stand-in for Minecraft's InputUtil (class_3675), not the real class: the GLFW key codes the editor screen reads.
package net.minecraft;

public final class class_3675 {
    public static final int field_31948 = 258;
    public static final int field_31957 = 257;
    public static final int field_31958 = 256;
    public static final int field_31986 = 259;

    private class_3675() {
    }
}
