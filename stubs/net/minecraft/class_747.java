// Stand-in for Minecraft's SimpleNamedScreenHandlerFactory (class_747), not the real class: a factory with a title.
package net.minecraft;

public final class class_747 implements class_3908 {
    private final class_1270 baseFactory;

    public class_747(class_1270 baseFactory, class_2561 name) {
        // name is dropped, unlike Minecraft, which keeps it as the title.
        this.baseFactory = baseFactory;
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return baseFactory.createMenu(syncId, playerInventory, player);
    }
}
