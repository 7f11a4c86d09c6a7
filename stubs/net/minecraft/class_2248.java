// Stand-in for Minecraft's Block (class_2248), not the real class: a default state and a translatable name.
package net.minecraft;

public class class_2248 extends class_4970 {
    private final class_2680 defaultState = new class_2680(this, 0);

    public class_2680 method_9564() {
        return defaultState;
    }

    public class_5250 method_9518() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return class_2561.method_43471("block." + id.method_12836() + "." + id.method_12832());
    }
}
