package com.example.dailybounty.task;

import java.util.Set;

import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

/** Which crop blocks count for harvest_crop tasks, and when a broken one counts as harvested. */
public final class HarvestCropRules {
    private static final Set<String> TARGETS = Set.of(
            "minecraft:wheat", "minecraft:carrots", "minecraft:potatoes", "minecraft:beetroots",
            "minecraft:sugar_cane", "minecraft:bamboo", "minecraft:pumpkin", "minecraft:melon");

    private HarvestCropRules() {
    }

    public static boolean isSupportedTarget(String target) {
        return TARGETS.contains(target);
    }

    /** Age crops only when mature; sugar cane and bamboo only above a block of the same kind; pumpkin and melon always. */
    public static boolean isHarvestable(class_2680 state, class_2680 stateBelow) {
        class_2248 block = state.method_26204();
        String id = class_7923.field_41175.method_10221(block).toString();
        if (!TARGETS.contains(id)) {
            return false;
        }
        if (block instanceof class_2302 crop) {
            return crop.method_9825(state);
        }
        if (id.equals("minecraft:sugar_cane") || id.equals("minecraft:bamboo")) {
            return stateBelow != null && stateBelow.method_27852(block);
        }
        return true;
    }
}
