/*
 * Lists the task categories with their display names, and derives a default category from a task
 * type when a definition gives none.
 */
package com.example.dailybounty.task;

import com.google.gson.annotations.SerializedName;

/** Task categories; tasks.json spells them in lower snake case (an unknown name reads as null). */
public enum TaskCategory {
    @SerializedName("combat") COMBAT("战斗"),
    @SerializedName("mining") MINING("挖掘"),
    @SerializedName("farming") FARMING("农业"),
    @SerializedName("fishing") FISHING("钓鱼"),
    @SerializedName("exploration") EXPLORATION("探索"),
    @SerializedName("submit") SUBMIT("上交"),
    @SerializedName("trade") TRADE("交易"),
    @SerializedName("challenge") CHALLENGE("挑战"),
    @SerializedName("long_term") LONG_TERM("长期"),
    /**
     * Declaration order is also the order of ReputationService.CATEGORY_KEYS, so reordering the
     * constants changes which key maps to which name.
     */
    @SerializedName("flex") FLEX("灵活");

    private final String displayName;

    TaskCategory(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * This switch expression has no default, so it must name every TaskType constant to compile. A
     * null type throws. CHALLENGE and LONG_TERM are never inferred and come only from an explicit
     * category.
     */
    public static TaskCategory infer(TaskType type) {
        return switch (type) {
            case KILL_ENTITY -> COMBAT;
            case MINE_BLOCK -> MINING;
            case HARVEST_CROP -> FARMING;
            case FISHING -> FISHING;
            case EXPLORE_BIOME -> EXPLORATION;
            case SUBMIT_ITEM -> SUBMIT;
            case VILLAGER_TRADE -> TRADE;
            case COLLECT_ITEM, CRAFT_ITEM -> FLEX;
        };
    }
}
