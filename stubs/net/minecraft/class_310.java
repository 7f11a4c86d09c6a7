// Stand-in for Minecraft's MinecraftClient (class_310), not the real class: one screen, a mouse and a 480x300 window.
package net.minecraft;

public class class_310 {
    public final class_312 field_1729 = new class_312();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final class_1041 window = new class_1041(480, 300);

    public class_1041 method_22683() {
        return window;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4480(), window.method_4507());
        }
    }
}
