// Stand-in for Minecraft's Window (class_1041), not the real class: a fixed size, scale 1.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }
}
