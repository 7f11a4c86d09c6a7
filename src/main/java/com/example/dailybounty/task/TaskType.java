package com.example.dailybounty.task;

import com.google.gson.annotations.SerializedName;

/** Task types; tasks.json spells them in lower snake case (an unknown name reads as null). */
public enum TaskType {
    @SerializedName("kill_entity") KILL_ENTITY,
    @SerializedName("mine_block") MINE_BLOCK,
    @SerializedName("harvest_crop") HARVEST_CROP,
    @SerializedName("submit_item") SUBMIT_ITEM,
    @SerializedName("fishing") FISHING,
    @SerializedName("explore_biome") EXPLORE_BIOME,
    @SerializedName("villager_trade") VILLAGER_TRADE,
    /**
     * The editor screen's type list offers only the seven names above.
     */
    @SerializedName("collect_item") COLLECT_ITEM,
    @SerializedName("craft_item") CRAFT_ITEM
}
