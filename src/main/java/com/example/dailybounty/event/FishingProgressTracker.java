/*
 * Tracks fishing progress through a single CustomStatTracker on one custom stat. Each increase in
 * that stat is forwarded to TaskService.onFishCaught with the player and the size of the increase.
 */
package com.example.dailybounty.event;

import com.example.dailybounty.task.TaskService;

import net.minecraft.class_3222;
import net.minecraft.class_3468;

public final class FishingProgressTracker {
    private static final CustomStatTracker TRACKER = new CustomStatTracker(class_3468.field_15391, TaskService::onFishCaught);

    private FishingProgressTracker() {
    }

    public static void register() {
        TRACKER.register();
    }

    /**
     * Resets the stored stat value so earlier increases are not credited.
     */
    public static void resetBaseline(class_3222 player) {
        TRACKER.resetBaseline(player);
    }
}
