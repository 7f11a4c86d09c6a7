// Stand-in for Minecraft's PlayerInventory (class_1661), not the real class: 36 main slots (0-8 hotbar), 4 armor, 1 offhand.
package net.minecraft;

import java.util.Arrays;
import java.util.function.Predicate;

public class class_1661 implements class_1263 {
    private final class_1799[] stacks = new class_1799[41];
    public int field_7545;

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    public class_1799 method_7391() {
        return stacks[field_7545];
    }

    public boolean method_55753(Predicate<class_1799> predicate) {
        return Arrays.stream(stacks).anyMatch(stack -> !stack.method_7960() && predicate.test(stack));
    }

    /** Merges into stacks of the same item (held, offhand, then main), then fills empty main slots; the rest is dropped (lost). */
    public void method_7398(class_1799 stack) {
        int[] order = new int[38];
        order[0] = field_7545;
        order[1] = 40;
        for (int i = 0; i < 36; i++) {
            order[i + 2] = i;
        }
        for (int slot : order) {
            class_1799 held = stacks[slot];
            if (!held.method_7960() && class_1799.method_31577(held, stack)) {
                int moved = Math.min(stack.method_7947(), held.method_7914() - held.method_7947());
                if (moved > 0) {
                    held.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
        }
        for (int slot = 0; slot < 36 && !stack.method_7960(); slot++) {
            if (stacks[slot].method_7960()) {
                class_1799 placed = stack.method_7972();
                placed.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
                stacks[slot] = placed;
                stack.method_7934(placed.method_7947());
            }
        }
    }
}
