package com.example.dailybounty.data;

import net.minecraft.class_2487;

/** One player's progress on one task of the current period. */
public final class TaskProgress {
    private final String taskId;
    private int progress;
    private boolean completed;
    private boolean claimed;
    private int lastNotifiedMilestone;

    public TaskProgress(String taskId) {
        this.taskId = taskId == null ? "" : taskId;
    }

    public String getTaskId() { return taskId; }
    public int getProgress() { return progress; }
    public boolean isCompleted() { return completed; }
    public boolean isClaimed() { return claimed; }
    public int getLastNotifiedMilestone() { return lastNotifiedMilestone; }
    public void setLastNotifiedMilestone(int milestone) { this.lastNotifiedMilestone = milestone; }
    public void markClaimed() { this.claimed = true; }

    /** Adds progress up to target; true only on the call that completes the task. */
    public boolean add(int amount, int target) {
        // Nothing changes once completed, and non-positive amounts are ignored, so true comes back
        // at most once.
        if (completed || amount <= 0) return false;
        // Summed as long so a huge amount cannot overflow. For example, progress 3 plus
        // Integer.MAX_VALUE with target 5 gives 5.
        progress = (int) Math.max(0L, Math.min(target, (long) progress + amount));
        if (progress >= target) {
            completed = true;
            return true;
        }
        return false;
    }

    /** After a config change: caps progress at target; completed follows it unless already claimed. */
    public void reconcile(int target) {
        progress = Math.max(0, Math.min(progress, target));
        // A claimed task stays completed even when the target rises above its progress.
        completed = claimed || progress >= target;
        if (!completed) {
            // A raised target lowers the reached milestone, so the 25/50/75 % notices can come again
            lastNotifiedMilestone = Math.min(lastNotifiedMilestone, (int) (progress * 100L / Math.max(1, target)) / 25 * 25);
        }
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10582("TaskId", taskId);
        tag.method_10569("Progress", progress);
        tag.method_10556("Completed", completed);
        tag.method_10556("Claimed", claimed);
        tag.method_10569("LastNotifiedMilestone", lastNotifiedMilestone);
        return tag;
    }

    public static TaskProgress fromNbt(class_2487 tag) {
        TaskProgress result = new TaskProgress(tag.method_10558("TaskId"));
        // Negative stored progress reads as 0. completed is taken as stored, not checked against a
        // target.
        result.progress = Math.max(0, tag.method_10550("Progress"));
        result.completed = tag.method_10577("Completed");
        result.claimed = tag.method_10577("Claimed");
        result.lastNotifiedMilestone = tag.method_10550("LastNotifiedMilestone");
        return result;
    }
}
