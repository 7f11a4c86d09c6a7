// Stand-in for Minecraft's ScreenHandlerType (class_3917), not the real class: only the 6-row chest type.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_17327 = new class_3917<>();

    private class_3917() {
    }
}
