// Stand-in for Minecraft's LivingEntity (class_1309), not the real class: only what the mod calls.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    public class_1799 method_5998(class_1268 hand) {
        return class_1799.field_8037;
    }
}
