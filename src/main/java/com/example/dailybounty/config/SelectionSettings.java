/*
 * Daily and weekly task counts, defaulting to 5 and 2, plus category slot lists.
 */
package com.example.dailybounty.config;

import java.util.List;

public final class SelectionSettings {
    public int dailyCount = 5;
    public int weeklyCount = 2;
    public List<CategorySlot> dailySlots;
    public List<CategorySlot> weeklySlots;
}
