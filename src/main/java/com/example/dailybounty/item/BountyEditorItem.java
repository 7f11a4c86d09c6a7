/*
 * Limits an editor item to privileged holders and opens the bounty editor when it is used. Each
 * time method_7888 runs for a class_3222 holder outside the client world, canHoldEditor decides
 * whether the stack survives. Use calls BountyEditorNetworking.open, and the tooltip states the
 * restriction.
 */
package com.example.dailybounty.item;

import com.example.dailybounty.network.BountyEditorNetworking;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BountyEditorItem extends class_1792 {
    public BountyEditorItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        super.method_7888(stack, world, entity, slot, selected);
        // Runs only where world.field_9236 is false. A holder who fails the check has the stack
        // count set to 0, which empties it, and gets a red warning.
        if (!world.field_9236 && !stack.method_7960() && entity instanceof class_3222 player) {
            if (canHoldEditor(player)) {
                return;
            }
            stack.method_7939(0);
            player.method_7353(class_2561.method_43470("悬赏编辑器只能由创造模式管理员持有。").method_27692(class_124.field_1061), false);
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.field_9236 && user instanceof class_3222 player) {
            BountyEditorNetworking.open(player);
        }
        // Returns the same stack; the kind of result depends on world.field_9236.
        return class_1271.method_29237(stack, world.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Fixed literal lines rather than translation keys, so this text does not change with the
        // language.
        tooltip.add(class_2561.method_43470("整合包作者/管理员配置工具").method_27692(class_124.field_1065));
        tooltip.add(class_2561.method_43470("仅创造模式 + OP 2 可打开").method_27692(class_124.field_1061));
        tooltip.add(class_2561.method_43470("不参与普通玩家悬赏流程").method_27692(class_124.field_1080));
    }

    /**
     * Both checks must pass: method_7337, and permission level 2 through method_5687(2), the
     * creative plus OP 2 rule that the tooltip states.
     */
    private static boolean canHoldEditor(class_3222 player) {
        return player.method_7337() && player.method_5687(2);
    }
}
