// Stand-in for Minecraft's PlayerInventory (class_1661), not the real class: 36 main slots (0-8 hotbar), 4 armor, 1 offhand.
package net.minecraft;

import java.util.function.Predicate;
import java.util.stream.IntStream;

// The stand-in keeps the slots in a class_1277; the real PlayerInventory has its own lists.
public class class_1661 extends class_1277 {
    public int field_7545;

    public class_1661() {
        super(41);
    }

    public class_1799 method_7391() {
        return method_5438(field_7545);
    }

    public boolean method_55753(Predicate<class_1799> predicate) {
        return IntStream.range(0, method_5439()).mapToObj(this::method_5438).anyMatch(stack -> !stack.method_7960() && predicate.test(stack));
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
            class_1799 held = method_5438(slot);
            if (!held.method_7960() && class_1799.method_31577(held, stack)) {
                int moved = Math.min(stack.method_7947(), held.method_7914() - held.method_7947());
                if (moved > 0) {
                    held.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
        }
        for (int slot = 0; slot < 36 && !stack.method_7960(); slot++) {
            if (method_5438(slot).method_7960()) {
                class_1799 placed = stack.method_7972();
                placed.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
                method_5447(slot, placed);
                stack.method_7934(placed.method_7947());
            }
        }
    }
}
