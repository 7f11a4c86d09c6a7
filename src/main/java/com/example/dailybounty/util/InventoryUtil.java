package com.example.dailybounty.util;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/** Counts and removes an item over every slot of a player's inventory. */
public final class InventoryUtil {
    private InventoryUtil() {
    }

    public static int count(class_1657 player, class_1792 item) {
        class_1661 inventory = player.method_31548();
        int total = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960() && stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }

    /** Takes at most amount of the item and returns how many were taken. */
    public static int remove(class_1657 player, class_1792 item, int amount) {
        class_1661 inventory = player.method_31548();
        int removed = 0;
        for (int slot = 0; slot < inventory.method_5439() && removed < amount; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960() || !stack.method_31574(item)) continue;
            int taken = Math.min(amount - removed, stack.method_7947());
            stack.method_7934(taken);
            removed += taken;
        }
        return removed;
    }
}
