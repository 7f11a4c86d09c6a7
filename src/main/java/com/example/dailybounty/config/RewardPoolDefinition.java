/*
 * Holds a pool's reward list, empty by default; the second constructor stores the given list
 * itself.
 */
package com.example.dailybounty.config;

import java.util.ArrayList;
import java.util.List;

public final class RewardPoolDefinition {
    public List<RewardDefinition> rewards = new ArrayList<>();

    public RewardPoolDefinition() {
    }

    public RewardPoolDefinition(List<RewardDefinition> rewards) {
        this.rewards = rewards;
    }
}
