// Stand-in for Minecraft's PlayerEntity (class_1657), not the real class: profile, inventory, experience, creative mode, chat.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public int field_7495;
    public class_1703 field_7512;
    private int syncId;
    /** Host-only: creative mode, and every message the player received (chat and action bar). */
    public boolean creative;
    public final List<class_2561> messages = new ArrayList<>();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public boolean method_7337() {
        return creative;
    }

    public void method_7255(int experience) {
        // Only the total changes here; Minecraft also updates level and progress.
        field_7495 = (int) Math.min((long) field_7495 + experience, Integer.MAX_VALUE);
    }

    public OptionalInt method_17355(class_3908 factory) {
        // No packet is sent and any open screen stays unclosed, unlike Minecraft's server player.
        syncId = syncId % 100 + 1;
        field_7512 = factory.createMenu(syncId, inventory, this);
        return field_7512 == null ? OptionalInt.empty() : OptionalInt.of(syncId);
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.method_5438(40);
    }
}
