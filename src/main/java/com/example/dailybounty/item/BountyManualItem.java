/*
 * Provides a handbook item: using it opens the bounty GUI through BountyGuiService for the
 * class_3222 user. Its tooltip shows five lines from the keys
 * item.daily_bounty.bounty_manual.tooltip.1 to .5, each with its own formatting. Unlike the editor
 * item, it has no holder restriction.
 */
package com.example.dailybounty.item;

import com.example.dailybounty.gui.BountyGuiService;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BountyManualItem extends class_1792 {
    public BountyManualItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Opens only where world.field_9236 is false; the stack is returned unchanged either way.
        if (!world.field_9236 && user instanceof class_3222 player) {
            BountyGuiService.open(player);
        }
        return class_1271.method_29237(stack, world.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Uses translation keys rather than literal text, so the displayed words come from
        // language files.
        tooltip.add(class_2561.method_43471("item.daily_bounty.bounty_manual.tooltip.1").method_27692(class_124.field_1065));
        tooltip.add(class_2561.method_43471("item.daily_bounty.bounty_manual.tooltip.2").method_27692(class_124.field_1062));
        tooltip.add(class_2561.method_43471("item.daily_bounty.bounty_manual.tooltip.3").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.daily_bounty.bounty_manual.tooltip.4").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.daily_bounty.bounty_manual.tooltip.5").method_27692(class_124.field_1060));
    }
}
