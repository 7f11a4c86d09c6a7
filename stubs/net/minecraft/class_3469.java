// Stand-in for Minecraft's StatHandler (class_3469), not the real class: a map from stat to value.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3469 {
    private final Map<class_3445<?>, Integer> values = new HashMap<>();

    public void method_15022(class_1657 player, class_3445<?> stat, int amount) {
        values.merge(stat, amount, (a, b) -> (int) Math.min((long) a + b, Integer.MAX_VALUE));
    }

    public <T> int method_15024(class_3448<T> type, T value) {
        return values.getOrDefault(type.method_14956(value), 0);
    }
}
