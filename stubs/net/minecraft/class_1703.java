// Stand-in for Minecraft's ScreenHandler (class_1703), not the real class: slots and a click that takes the stack out.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    protected class_1703(class_3917<?> type, int syncId) {
    }

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= field_7761.size()) {
            return;
        }
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 stack = slot.method_7677();
        if (!stack.method_7960()) {
            slot.field_7871.method_5447(slot.index, class_1799.field_8037);
            player.method_31548().method_7398(stack);
        }
    }
}
