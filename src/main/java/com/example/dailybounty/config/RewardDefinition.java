/*
 * Describes one reward as a type plus either item and count or an amount. item() fills only item
 * and count, and xp() fills only amount, leaving the other fields null. Gson reads the type from
 * the names item and xp.
 */
package com.example.dailybounty.config;

import com.google.gson.annotations.SerializedName;

public final class RewardDefinition {
    public RewardType type;
    public String item;
    public Integer count;
    public Integer amount;

    public static RewardDefinition item(String item, int count) {
        RewardDefinition reward = new RewardDefinition();
        reward.type = RewardType.ITEM;
        reward.item = item;
        reward.count = count;
        return reward;
    }

    public static RewardDefinition xp(int amount) {
        RewardDefinition reward = new RewardDefinition();
        reward.type = RewardType.XP;
        reward.amount = amount;
        return reward;
    }

    public enum RewardType {
        @SerializedName("item") ITEM,
        @SerializedName("xp") XP
    }
}
