// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707), not the real class: a chest of rows x 9 slots.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        if (inventory.method_5439() < rows * 9) {
            throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + rows * 9);
        }
        this.inventory = inventory;
        for (int i = 0; i < rows * 9; i++) {
            method_7621(new class_1735(inventory, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }
    }

    public class_1263 method_7629() {
        return inventory;
    }
}
