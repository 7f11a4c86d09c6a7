/*
 * Immutable record of one claimed task that round-trips through an NBT compound. toNbt writes each
 * field under a fixed key and fromNbt reads the same keys back. The compact constructor turns null
 * strings into "", so neither direction nor the GUI history ever sees null text. The key strings
 * in toNbt and fromNbt must stay identical, or saved history loads with empty fields.
 */
package com.example.dailybounty.data;

import java.util.Objects;

import net.minecraft.class_2487;

/** One claimed task in a player's history; strings are never null. */
public record ClaimHistoryEntry(long timestampMillis, String taskId, String taskTitle, String period,
                                String taskType, String category, int reputationGained, String rewardSummary,
                                String rewardProfile, String claimMode, String cycleKey) {
    /**
     * Runs on every construction, fromNbt included, so any caller may pass null for a string
     * component.
     */
    public ClaimHistoryEntry {
        taskId = Objects.requireNonNullElse(taskId, "");
        taskTitle = Objects.requireNonNullElse(taskTitle, "");
        period = Objects.requireNonNullElse(period, "");
        taskType = Objects.requireNonNullElse(taskType, "");
        category = Objects.requireNonNullElse(category, "");
        rewardSummary = Objects.requireNonNullElse(rewardSummary, "");
        rewardProfile = Objects.requireNonNullElse(rewardProfile, "");
        claimMode = Objects.requireNonNullElse(claimMode, "");
        cycleKey = Objects.requireNonNullElse(cycleKey, "");
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        // Stored with the long setter so the millisecond value keeps its full range; fromNbt reads
        // it back with the matching long getter.
        tag.method_10544("TimestampMillis", timestampMillis);
        tag.method_10582("TaskId", taskId);
        tag.method_10582("TaskTitle", taskTitle);
        tag.method_10582("Period", period);
        tag.method_10582("TaskType", taskType);
        tag.method_10582("Category", category);
        tag.method_10569("ReputationGained", reputationGained);
        tag.method_10582("RewardSummary", rewardSummary);
        tag.method_10582("RewardProfile", rewardProfile);
        tag.method_10582("ClaimMode", claimMode);
        tag.method_10582("CycleKey", cycleKey);
        return tag;
    }

    /** A missing string reads as "" (NbtCompound.getString's default). */
    public static ClaimHistoryEntry fromNbt(class_2487 tag) {
        // Arguments must follow the record component order. Swapping two string keys would still
        // compile but would mix up the fields.
        return new ClaimHistoryEntry(tag.method_10537("TimestampMillis"), tag.method_10558("TaskId"),
                tag.method_10558("TaskTitle"), tag.method_10558("Period"), tag.method_10558("TaskType"),
                tag.method_10558("Category"), tag.method_10550("ReputationGained"),
                tag.method_10558("RewardSummary"), tag.method_10558("RewardProfile"),
                tag.method_10558("ClaimMode"), tag.method_10558("CycleKey"));
    }
}
