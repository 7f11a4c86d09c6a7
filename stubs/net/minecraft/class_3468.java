// Stand-in for Minecraft's Stats (class_3468), not the real class: the stat types and custom stats the mod reads.
package net.minecraft;

public final class class_3468 {
    public static final class_3448<class_1792> field_15370 = new class_3448<>("minecraft:crafted");
    public static final class_3448<class_2960> field_15419 = new class_3448<>("minecraft:custom");
    public static final class_2960 field_15391 = class_2960.method_60654("fish_caught");
    public static final class_2960 field_15378 = class_2960.method_60654("traded_with_villager");

    private class_3468() {
    }
}
