/*
 * Checks and hands out configured bounty rewards to a player. canGrant rejects the whole list if
 * it is empty, or if any entry has no type, names an unregistered item, or has a missing or
 * non-positive count or amount. grant gives each entry in list order and returns one text line per
 * reward, which it also logs. grant checks nothing itself, so callers run canGrant on the same
 * list first.
 */
package com.example.dailybounty.reward;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.config.RewardDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public final class RewardService {
    private RewardService() {
    }

    public static boolean canGrant(List<RewardDefinition> rewards) {
        if (rewards == null || rewards.isEmpty()) {
            return false;
        }
        for (RewardDefinition reward : rewards) {
            if (reward == null || reward.type == null) {
                return false;
            }
            if (reward.type == RewardDefinition.RewardType.ITEM) {
                class_2960 id = class_2960.method_12829(reward.item);
                if (id == null || !class_7923.field_41178.method_10250(id) || reward.count == null || reward.count <= 0) {
                    return false;
                }
            } else if (reward.amount == null || reward.amount <= 0) {
                return false;
            }
        }
        return true;
    }

    public static List<String> grant(class_3222 player, List<RewardDefinition> rewards) {
        List<String> descriptions = new ArrayList<>();
        for (RewardDefinition reward : rewards) {
            switch (reward.type) {
                case ITEM -> {
                    class_2960 id = class_2960.method_60654(reward.item);
                    class_1792 item = class_7923.field_41178.method_10223(id);
                    // Hand out the count in stacks no larger than the item's max stack size
                    int remaining = reward.count;
                    // For example, a count of 100 with a max stack of 64 gives stacks of 64, then
                    // 36.
                    while (remaining > 0) {
                        int stackSize = Math.min(remaining, item.method_7882());
                        player.method_31548().method_7398(new class_1799(item, stackSize));
                        remaining -= stackSize;
                    }
                    descriptions.add(reward.item + " x" + reward.count);
                }
                case XP -> {
                    player.method_7255(reward.amount);
                    descriptions.add("经验值 x" + reward.amount);
                }
            }
        }
        // Logs once after all rewards are given, with the descriptions joined by commas.
        DailyBountyMod.LOGGER.info("Granted bounty rewards to {}: {}", player.method_7334().getName(), String.join(", ", descriptions));
        return descriptions;
    }
}
