/*
 * Mutable task entry as read from tasks.json, filled field by field through the no-argument
 * constructor or set up by the convenience constructor. The convenience constructor leaves
 * category, rewards and reputation null. A non-empty rewards list makes the GUI show the task's
 * reward source as direct instead of rewardPool. reputation is boxed, so an absent value stays
 * null.
 */
package com.example.dailybounty.config;

import com.example.dailybounty.task.TaskCategory;
import com.example.dailybounty.task.TaskType;

import java.util.List;

public final class TaskDefinition {
    public String id;
    public String title;
    public String description;
    public TaskType type;
    public TaskCategory category;
    public String target;
    public int amount;
    public String rewardPool;
    public List<RewardDefinition> rewards;
    public Integer reputation;
    /** Whether the config named the category itself; set while loading, never written to tasks.json. */
    public transient boolean categoryExplicit;

    public TaskDefinition() {
    }

    public TaskDefinition(String id, String title, String description, TaskType type, String target, int amount, String rewardPool) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.target = target;
        this.amount = amount;
        this.rewardPool = rewardPool;
    }
}
