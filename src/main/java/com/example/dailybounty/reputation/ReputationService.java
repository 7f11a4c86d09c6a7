/*
 * Turns task categories into lower-case keys and display names, decides how much reputation a
 * claimed task gives, and maps a reputation total to a hunter rank on a fixed ladder.
 */
package com.example.dailybounty.reputation;

import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.task.TaskCategory;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Category keys, reputation per claim and the hunter rank ladder. */
public final class ReputationService {
    /**
     * Built in enum declaration order, so a key's index in this list equals its category's
     * ordinal. categoryName relies on that.
     */
    public static final List<String> CATEGORY_KEYS = Arrays.stream(TaskCategory.values())
            .map(category -> category.name().toLowerCase(Locale.ROOT)).toList();
    private static final String[] RANK_TITLES = {"见习猎人", "铜牌猎人", "银牌猎人", "金牌猎人", "传奇猎人"};
    /**
     * This array runs parallel to RANK_TITLES and must stay ascending and of the same length,
     * since rankFor indexes both arrays with one index.
     */
    private static final long[] RANK_THRESHOLDS = {0L, 100L, 300L, 700L, 1500L};

    private ReputationService() {
    }

    public static String categoryKey(TaskDefinition task) {
        // A task without an explicit category gets the one inferred from its type.
        TaskCategory category = task.category != null ? task.category : TaskCategory.infer(task.type);
        return category.name().toLowerCase(Locale.ROOT);
    }

    public static String categoryName(String key) {
        int index = CATEGORY_KEYS.indexOf(key);
        // A key that is not in the list gets the fallback name instead of throwing.
        return index < 0 ? "未知" : TaskCategory.values()[index].displayName();
    }

    /**
     * An explicit per-task value wins. Otherwise the challenge category gives 50, and other tasks
     * give 30 when weekly and 10 when not.
     */
    public static int reputationFor(TaskDefinition task, boolean weekly) {
        if (task.reputation != null) return task.reputation;
        if ("challenge".equals(categoryKey(task))) return 50;
        return weekly ? 30 : 10;
    }

    /**
     * Climbs while the next threshold is reached. For 350 the index stops at 2 (300 is met, 700 is
     * not), so the next threshold is 700. For 2000 it reaches the last rank, giving a null next
     * title and a threshold of 0. A negative total stays at the first rank.
     */
    public static RankInfo rankFor(long reputation) {
        int index = 0;
        while (index + 1 < RANK_THRESHOLDS.length && reputation >= RANK_THRESHOLDS[index + 1]) index++;
        boolean highest = index + 1 == RANK_THRESHOLDS.length;
        return new RankInfo(RANK_TITLES[index], highest ? null : RANK_TITLES[index + 1],
                highest ? 0L : RANK_THRESHOLDS[index + 1]);
    }

    /** A rank; nextTitle is null at the top of the ladder. */
    public record RankInfo(String title, String nextTitle, long nextThreshold) {
        public boolean isHighest() {
            return nextTitle == null;
        }

        public long remaining(long reputation) {
            // The result is clamped at zero and is always zero at the top rank.
            return isHighest() ? 0L : Math.max(0L, nextThreshold - reputation);
        }
    }
}
