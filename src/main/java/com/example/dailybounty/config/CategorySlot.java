/*
 * Pairs a task category with a count; SelectionSettings keeps lists of these as daily and weekly
 * slots.
 */
package com.example.dailybounty.config;

import com.example.dailybounty.task.TaskCategory;

public final class CategorySlot {
    public TaskCategory category;
    public int count;

    public CategorySlot() {
    }

    public CategorySlot(TaskCategory category, int count) {
        this.category = category;
        this.count = count;
    }
}
