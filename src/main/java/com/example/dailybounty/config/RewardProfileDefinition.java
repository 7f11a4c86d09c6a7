/*
 * Maps pool names to reward pools. The default LinkedHashMap keeps insertion order, and the second
 * constructor uses the given map as is.
 */
package com.example.dailybounty.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RewardProfileDefinition {
    public Map<String, RewardPoolDefinition> rewardPools = new LinkedHashMap<>();

    public RewardProfileDefinition() {
    }

    public RewardProfileDefinition(Map<String, RewardPoolDefinition> rewardPools) {
        this.rewardPools = rewardPools;
    }
}
