// Stand-in for Minecraft's BlockState (class_2680), not the real class: a block plus a crop age.
package net.minecraft;

public final class class_2680 extends class_4970.class_4971 {
    final int age;

    class_2680(class_2248 block, int age) {
        super(block);
        this.age = age;
    }

    @Override
    public String toString() {
        return class_7923.field_41175.method_10221(method_26204()) + "[age=" + age + "]";
    }
}
