/*
 * Registers the two bounty items and provides helpers to check for them and hand them out. Both
 * items are registered in the item registry under the daily_bounty namespace when this class is
 * first initialised, each with settings built using method_7889(1). register adds only the manual
 * to a creative item group.
 */
package com.example.dailybounty.item;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class DailyBountyItems {
    public static final class_1792 BOUNTY_MANUAL = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("daily_bounty", "bounty_manual"),
            new BountyManualItem(new class_1792.class_1793().method_7889(1))
    );

    public static final class_1792 BOUNTY_EDITOR = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("daily_bounty", "bounty_editor"),
            new BountyEditorItem(new class_1792.class_1793().method_7889(1))
    );

    private DailyBountyItems() {
    }

    /**
     * Reading BOUNTY_MANUAL here also forces the static registrations to run. The editor stays out
     * of the group and reaches players only through giveEditor.
     */
    public static void register() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(entries -> entries.method_45421(BOUNTY_MANUAL));
    }

    public static boolean playerHasManual(class_3222 player) {
        // True if any stack in the player's inventory is the manual item.
        return player.method_31548().method_55753(stack -> stack.method_31574(BOUNTY_MANUAL));
    }

    public static void giveManual(class_3222 player) {
        // Inserts a new one-item stack and ignores the result of the insertion.
        player.method_31548().method_7398(new class_1799(BOUNTY_MANUAL));
    }

    public static void giveEditor(class_3222 player) {
        player.method_31548().method_7398(new class_1799(BOUNTY_EDITOR));
    }
}
