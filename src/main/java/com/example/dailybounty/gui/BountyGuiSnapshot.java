/*
 * Wire codec for the panel snapshot. write emits the two task lists, the counts, rank and
 * reputation figures, lifetime totals, favourite category, history and settings in a fixed order.
 * read rebuilds them in the same order, because the buffer carries no field names. Lists are
 * capped at 512 entries and strings at 32767 characters, and null strings and lists are sent as ""
 * and empty. TaskEntry derives claimable, unfinished and status from completed and claimed, so
 * those views never travel on the wire.
 */
package com.example.dailybounty.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_9129;

/** Everything the bounty panel shows for one player, sent from the server in one payload. */
public record BountyGuiSnapshot(
        List<TaskEntry> dailyTasks,
        List<TaskEntry> weeklyTasks,
        int dailyCompleted,
        int dailyTotal,
        int weeklyCompleted,
        int weeklyTotal,
        int claimable,
        String rankTitle,
        long reputationTotal,
        boolean highestRank,
        String nextRankTitle,
        long nextRankRemaining,
        long totalCompleted,
        long dailyCompletedTotal,
        long weeklyCompletedTotal,
        long challengeCompletedTotal,
        String favoriteCategory,
        List<HistoryEntry> history,
        boolean notifyEnabled,
        String rewardProfile) {
    /**
     * String length limit used by every write and read in this record and its nested records.
     */
    private static final int MAX_STRING = 32767;
    /**
     * Lower than the editor snapshot's 8192: task or history lists longer than 512 are cut to
     * their first 512 entries.
     */
    private static final int MAX_LIST = 512;

    /**
     * Counts go out as var ints and reputation and totals as longs. read must match each field's
     * type as well as its position.
     */
    public void write(class_9129 buf) {
        writeList(buf, dailyTasks, TaskEntry::write);
        writeList(buf, weeklyTasks, TaskEntry::write);
        buf.method_10804(dailyCompleted);
        buf.method_10804(dailyTotal);
        buf.method_10804(weeklyCompleted);
        buf.method_10804(weeklyTotal);
        buf.method_10804(claimable);
        writeString(buf, rankTitle);
        buf.writeLong(reputationTotal);
        buf.writeBoolean(highestRank);
        writeString(buf, nextRankTitle);
        buf.writeLong(nextRankRemaining);
        buf.writeLong(totalCompleted);
        buf.writeLong(dailyCompletedTotal);
        buf.writeLong(weeklyCompletedTotal);
        buf.writeLong(challengeCompletedTotal);
        writeString(buf, favoriteCategory);
        writeList(buf, history, HistoryEntry::write);
        buf.writeBoolean(notifyEnabled);
        writeString(buf, rewardProfile);
    }

    /**
     * Strings are read directly with the same limit that writeString uses for writing.
     */
    public static BountyGuiSnapshot read(class_9129 buf) {
        return new BountyGuiSnapshot(
                readList(buf, TaskEntry::read),
                readList(buf, TaskEntry::read),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10800(MAX_STRING),
                buf.readLong(),
                buf.readBoolean(),
                buf.method_10800(MAX_STRING),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.method_10800(MAX_STRING),
                readList(buf, HistoryEntry::read),
                buf.readBoolean(),
                buf.method_10800(MAX_STRING));
    }

    /** One current task as the panel lists it; status follows /bounty board. */
    public record TaskEntry(
            String id,
            String title,
            String goal,
            String period,
            String typeKey,
            String typeName,
            String categoryKey,
            String category,
            String target,
            int current,
            int amount,
            boolean completed,
            boolean claimed,
            String rewardSummary,
            String rewardSource,
            int reputation) {
        /**
         * True only for a completed, unclaimed task, so a claimed task never shows as claimable
         * again.
         */
        public boolean claimable() {
            return completed && !claimed;
        }

        public boolean unfinished() {
            return !completed;
        }

        /**
         * Claimed takes precedence. completed and claimed gives 已领取; completed but unclaimed gives
         * 可领取; anything else gives 进行中.
         */
        public String status() {
            return claimed ? "已领取" : completed ? "可领取" : "进行中";
        }

        private void write(class_9129 buf) {
            // Nine strings in a fixed order; read takes the first nine strings back in the same
            // order.
            for (String value : new String[]{id, title, goal, period, typeKey, typeName, categoryKey, category, target}) {
                writeString(buf, value);
            }
            buf.method_10804(current);
            buf.method_10804(amount);
            buf.writeBoolean(completed);
            buf.writeBoolean(claimed);
            writeString(buf, rewardSummary);
            writeString(buf, rewardSource);
            buf.method_10804(reputation);
        }

        private static TaskEntry read(class_9129 buf) {
            return new TaskEntry(buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING),
                    buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING),
                    buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING),
                    buf.method_10816(), buf.method_10816(), buf.readBoolean(), buf.readBoolean(),
                    buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.method_10816());
        }
    }

    /** One claim history line: time, title, period and category display names. */
    public record HistoryEntry(String time, String title, String period, String category, long reputation, String rewardSummary) {
        private void write(class_9129 buf) {
            writeString(buf, time);
            writeString(buf, title);
            writeString(buf, period);
            writeString(buf, category);
            buf.writeLong(reputation);
            writeString(buf, rewardSummary);
        }

        private static HistoryEntry read(class_9129 buf) {
            return new HistoryEntry(buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING),
                    buf.method_10800(MAX_STRING), buf.readLong(), buf.method_10800(MAX_STRING));
        }
    }

    private static void writeString(class_9129 buf, String value) {
        buf.method_10788(value == null ? "" : value, MAX_STRING);
    }

    private static <T> void writeList(class_9129 buf, List<T> values, BiConsumer<T, class_9129> writer) {
        // Only the first 512 entries are sent, and a null list is sent as a zero count.
        List<T> safe = values == null ? List.of() : values.subList(0, Math.min(MAX_LIST, values.size()));
        buf.method_10804(safe.size());
        for (T value : safe) {
            writer.accept(value, buf);
        }
    }

    private static <T> List<T> readList(class_9129 buf, Function<class_9129, T> reader) {
        // A negative count reads as an empty list and a count above 512 is clamped to 512 before
        // allocation.
        int count = Math.min(MAX_LIST, Math.max(0, buf.method_10816()));
        List<T> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(reader.apply(buf));
        }
        return values;
    }
}
