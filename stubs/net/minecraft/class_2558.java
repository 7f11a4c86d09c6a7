// Stand-in for Minecraft's ClickEvent (class_2558), not the real class: only what the mod calls.
package net.minecraft;

public final class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum class_2559 {
        field_11750
    }
}
