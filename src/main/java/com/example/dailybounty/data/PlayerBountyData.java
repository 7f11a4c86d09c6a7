/*
 * Keeps one player's daily and weekly bounty state: which tasks are offered, progress on each,
 * lifetime claim counters and notification bookkeeping. Period keys built from the clock decide
 * when a cycle has rolled over. On rollover, refreshAndReconcile clears that cycle's progress and,
 * in pool mode, picks new task ids through TaskSelector. It then rebuilds the progress maps so
 * they hold exactly one entry per selected definition. In legacy mode every configured candidate
 * is tracked and no selection is kept. toNbt and fromNbt write and read all of this state,
 * clamping negative counters and dropping blank or unknown entries on load.
 */
package com.example.dailybounty.data;

import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.config.CategorySlot;
import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.reputation.ReputationService;
import com.example.dailybounty.task.TaskSelector;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

public final class PlayerBountyData {
    /**
     * Upper bound on claimHistory; addClaimHistory trims to it and fromNbt reads at most this many
     * entries.
     */
    public static final int MAX_CLAIM_HISTORY = 50;
    private final UUID playerId;
    /**
     * Progress keyed by task id; reconcileMap keeps its key set equal to the current selected
     * (pool mode) or configured (legacy mode) definitions.
     */
    private final Map<String, TaskProgress> dailyProgress = new HashMap<>();
    private final Map<String, TaskProgress> weeklyProgress = new HashMap<>();
    /**
     * Ordered task ids chosen for the current cycle in pool mode; stays empty in legacy mode,
     * where refreshLegacy never fills it.
     */
    private final List<String> selectedDailyTaskIds = new ArrayList<>();
    private final List<String> selectedWeeklyTaskIds = new ArrayList<>();
    /**
     * Period keys are ISO date strings from currentDailyKey and currentWeeklyKey; a mismatch with
     * the freshly computed key is what triggers a rollover.
     */
    private String lastDailyDate = "";
    private String lastWeeklyKey = "";
    /**
     * Number of tasks to select this cycle; a value of 0 or less is taken as unset and replaced
     * with the config count on the next refresh or reroll.
     */
    private int selectedDailyCount;
    private int selectedWeeklyCount;
    /**
     * Passed to TaskSelector so each reroll within one period yields a different deterministic
     * pick; reset to 0 when the period changes.
     */
    private long dailyRerollCount;
    private long weeklyRerollCount;
    private boolean welcomeShown;
    private long reputationTotal;
    private long dailyCompletedTotal;
    private long weeklyCompletedTotal;
    private long totalCompleted;
    private long challengeCompletedTotal;
    private String lastKnownPlayerName = "";
    /**
     * Insertion-ordered counts per category key; recordClaim adds to it and fromNbt loads only
     * positive counts for known keys.
     */
    private final Map<String, Long> categoryCompletionCounts = new LinkedHashMap<>();
    /**
     * Newest entry first, as addClaimHistory prepends.
     */
    private final List<ClaimHistoryEntry> claimHistory = new ArrayList<>();
    private boolean bountyNotifyEnabled = true;
    /**
     * Cycle keys the player was last notified about; compared elsewhere against lastDailyDate and
     * lastWeeklyKey to tell whether a new cycle still needs an announcement.
     */
    private String lastNotifiedDailyCycleKey = "";
    private String lastNotifiedWeeklyCycleKey = "";
    private long lastClaimableReminderMillis;
    private boolean bountyManualGranted;

    public PlayerBountyData(UUID playerId) {
        this.playerId = playerId;
    }

    public UUID getPlayerId() { return playerId; }
    public Map<String, TaskProgress> getDailyProgress() { return dailyProgress; }
    public Map<String, TaskProgress> getWeeklyProgress() { return weeklyProgress; }
    /**
     * Returns an immutable copy, unlike the two progress getters above, which hand out the live
     * maps.
     */
    public List<String> getSelectedDailyTaskIds() { return List.copyOf(selectedDailyTaskIds); }
    public List<String> getSelectedWeeklyTaskIds() { return List.copyOf(selectedWeeklyTaskIds); }
    public String getLastDailyDate() { return lastDailyDate; }
    public String getLastWeeklyKey() { return lastWeeklyKey; }
    public boolean isWelcomeShown() { return welcomeShown; }
    public long getReputationTotal() { return reputationTotal; }
    public long getDailyCompletedTotal() { return dailyCompletedTotal; }
    public long getWeeklyCompletedTotal() { return weeklyCompletedTotal; }
    public long getTotalCompleted() { return totalCompleted; }
    public long getChallengeCompletedTotal() { return challengeCompletedTotal; }
    public String getLastKnownPlayerName() { return lastKnownPlayerName; }
    public Map<String, Long> getCategoryCompletionCounts() { return Map.copyOf(categoryCompletionCounts); }
    public List<ClaimHistoryEntry> getClaimHistory() { return List.copyOf(claimHistory); }
    public boolean isBountyNotifyEnabled() { return bountyNotifyEnabled; }
    public String getLastNotifiedDailyCycleKey() { return lastNotifiedDailyCycleKey; }
    public String getLastNotifiedWeeklyCycleKey() { return lastNotifiedWeeklyCycleKey; }
    public long getLastClaimableReminderMillis() { return lastClaimableReminderMillis; }
    public boolean isBountyManualGranted() { return bountyManualGranted; }

    /**
     * Returns true only when the flag actually flipped, so the caller can tell whether anything
     * needs saving.
     */
    public boolean setBountyNotifyEnabled(boolean enabled) {
        if (this.bountyNotifyEnabled == enabled) return false;
        this.bountyNotifyEnabled = enabled;
        return true;
    }

    /**
     * Marks the current cycles as already announced by copying the stored period keys into the
     * notified keys.
     */
    public boolean synchronizeNotifiedCycleKeys() {
        return setNotifiedCycleKeys(this.lastDailyDate, this.lastWeeklyKey);
    }

    /**
     * Null keys are stored as empty strings; the result is true if either key differs from what
     * was stored before, and both are overwritten either way.
     */
    public boolean setNotifiedCycleKeys(String dailyKey, String weeklyKey) {
        String safeDailyKey = dailyKey == null ? "" : dailyKey;
        String safeWeeklyKey = weeklyKey == null ? "" : weeklyKey;
        boolean changed = !safeDailyKey.equals(this.lastNotifiedDailyCycleKey) || !safeWeeklyKey.equals(this.lastNotifiedWeeklyCycleKey);
        this.lastNotifiedDailyCycleKey = safeDailyKey;
        this.lastNotifiedWeeklyCycleKey = safeWeeklyKey;
        return changed;
    }

    public void markClaimableReminder(long timestampMillis) {
        // Negative timestamps are clamped to 0.
        this.lastClaimableReminderMillis = Math.max(0L, timestampMillis);
    }

    public void markBountyManualGranted() {
        this.bountyManualGranted = true;
    }

    /**
     * A null name is kept as the empty string; returns false when the name is unchanged so no save
     * is triggered.
     */
    public boolean updateLastKnownPlayerName(String playerName) {
        String normalized = playerName == null ? "" : playerName;
        if (normalized.equals(this.lastKnownPlayerName)) return false;
        this.lastKnownPlayerName = normalized;
        return true;
    }

    /**
     * Counts one claimed bounty in every running total. Negative reputation adds nothing, and a
     * category outside CATEGORY_KEYS is counted under "unknown". All additions go through safeAdd,
     * so a total near Long.MAX_VALUE sticks at the maximum instead of wrapping negative.
     */
    public void recordClaim(long reputation, boolean weekly, String categoryKey) {
        long safeReputation = Math.max(0L, reputation);
        String safeCategory = ReputationService.CATEGORY_KEYS.contains(categoryKey) ? categoryKey : "unknown";
        this.reputationTotal = safeAdd(this.reputationTotal, safeReputation);
        this.totalCompleted = safeAdd(this.totalCompleted, 1L);
        if (weekly) this.weeklyCompletedTotal = safeAdd(this.weeklyCompletedTotal, 1L);
        else this.dailyCompletedTotal = safeAdd(this.dailyCompletedTotal, 1L);
        if ("challenge".equals(safeCategory)) {
            this.challengeCompletedTotal = safeAdd(this.challengeCompletedTotal, 1L);
        }
        this.categoryCompletionCounts.merge(safeCategory, 1L, PlayerBountyData::safeAdd);
    }

    /**
     * Null entries are ignored. With 50 entries already stored, adding one more puts it at index 0
     * and drops the oldest from the end, leaving 50.
     */
    public void addClaimHistory(ClaimHistoryEntry entry) {
        if (entry == null) return;
        this.claimHistory.addFirst(entry);
        while (this.claimHistory.size() > MAX_CLAIM_HISTORY) {
            this.claimHistory.removeLast();
        }
    }

    public void markWelcomeShown() { this.welcomeShown = true; }

    /**
     * Brings the state up to date for time now and returns true if anything changed, so the caller
     * knows to save. In pool mode a new period clears progress, selection and reroll count, and a
     * non-positive selected count is reset from config. Both selections are then topped up from
     * the candidates, and only after that are the progress maps rebuilt, since they are derived
     * from the selected ids. Legacy mode delegates to refreshLegacy.
     */
    public boolean refreshAndReconcile(BountyConfig config, LocalDateTime now, long selectionSalt) {
        String daily = currentDailyKey(config.settings, now);
        String weekly = currentWeeklyKey(config.settings, now);
        if (!config.isPoolMode()) return refreshLegacy(config, daily, weekly);

        boolean changed = false;
        boolean dailyRefreshed = !daily.equals(this.lastDailyDate);
        boolean weeklyRefreshed = !weekly.equals(this.lastWeeklyKey);
        if (dailyRefreshed) {
            this.dailyProgress.clear();
            this.selectedDailyTaskIds.clear();
            this.selectedDailyCount = config.getDailySelectionCount();
            this.dailyRerollCount = 0;
            this.lastDailyDate = daily;
            changed = true;
        }
        if (weeklyRefreshed) {
            this.weeklyProgress.clear();
            this.selectedWeeklyTaskIds.clear();
            this.selectedWeeklyCount = config.getWeeklySelectionCount();
            this.weeklyRerollCount = 0;
            this.lastWeeklyKey = weekly;
            changed = true;
        }
        // Runs after the rollover blocks, so it also catches a count that loaded as 0 from saved
        // data or came from a config returning 0.
        boolean dailyCountChanged = this.selectedDailyCount <= 0;
        boolean weeklyCountChanged = this.selectedWeeklyCount <= 0;
        if (dailyCountChanged) {
            this.selectedDailyCount = config.getDailySelectionCount();
            changed = true;
        }
        if (weeklyCountChanged) {
            this.selectedWeeklyCount = config.getWeeklySelectionCount();
            changed = true;
        }
        // The flag tells the config whether a fresh selection is being made; the same flag lets
        // reconcileSelection top up a selection that is merely short.
        List<TaskDefinition> dailyCandidates = config.getSelectableDailyCandidates(dailyRefreshed || dailyCountChanged);
        List<TaskDefinition> weeklyCandidates = config.getSelectableWeeklyCandidates(weeklyRefreshed || weeklyCountChanged);
        // Daily selection asks TaskSelector for at least 2 kill and 2 mine tasks, weekly for 1
        // each; these minimums apply only outside category mode.
        changed |= reconcileSelection(this.selectedDailyTaskIds, dailyCandidates, this.selectedDailyCount, 2, 2, config.getDailySlots(), config.isCategoryPoolMode(), selectionSalt, daily, config.getMode(), "daily", this.dailyRerollCount, dailyRefreshed || dailyCountChanged);
        changed |= reconcileSelection(this.selectedWeeklyTaskIds, weeklyCandidates, this.selectedWeeklyCount, 1, 1, config.getWeeklySlots(), config.isCategoryPoolMode(), selectionSalt, weekly, config.getMode(), "weekly", this.weeklyRerollCount, weeklyRefreshed || weeklyCountChanged);
        changed |= reconcileMap(this.dailyProgress, selectedDefinitions(this.selectedDailyTaskIds, dailyCandidates));
        changed |= reconcileMap(this.weeklyProgress, selectedDefinitions(this.selectedWeeklyTaskIds, weeklyCandidates));
        return changed;
    }

    /**
     * Wipes progress, selections, lifetime totals, history and notification state, then rebuilds
     * for the current periods as a forced refresh. welcomeShown and lastKnownPlayerName are left
     * as they are. In legacy mode the selected counts are set to 0 and every configured candidate
     * gets a progress entry.
     */
    public void reset(BountyConfig config, LocalDateTime now, long selectionSalt) {
        this.dailyProgress.clear();
        this.weeklyProgress.clear();
        this.selectedDailyTaskIds.clear();
        this.selectedWeeklyTaskIds.clear();
        this.lastDailyDate = currentDailyKey(config.settings, now);
        this.lastWeeklyKey = currentWeeklyKey(config.settings, now);
        this.reputationTotal = 0L;
        this.dailyCompletedTotal = 0L;
        this.weeklyCompletedTotal = 0L;
        this.totalCompleted = 0L;
        this.challengeCompletedTotal = 0L;
        this.categoryCompletionCounts.clear();
        this.claimHistory.clear();
        this.bountyNotifyEnabled = true;
        this.lastNotifiedDailyCycleKey = "";
        this.lastNotifiedWeeklyCycleKey = "";
        this.lastClaimableReminderMillis = 0L;
        this.bountyManualGranted = false;
        if (config.isPoolMode()) {
            this.selectedDailyCount = config.getDailySelectionCount();
            this.selectedWeeklyCount = config.getWeeklySelectionCount();
            List<TaskDefinition> dailyCandidates = config.getSelectableDailyCandidates(true);
            List<TaskDefinition> weeklyCandidates = config.getSelectableWeeklyCandidates(true);
            reconcileSelection(this.selectedDailyTaskIds, dailyCandidates, this.selectedDailyCount, 2, 2, config.getDailySlots(), config.isCategoryPoolMode(), selectionSalt, this.lastDailyDate, config.getMode(), "daily", this.dailyRerollCount, true);
            reconcileSelection(this.selectedWeeklyTaskIds, weeklyCandidates, this.selectedWeeklyCount, 1, 1, config.getWeeklySlots(), config.isCategoryPoolMode(), selectionSalt, this.lastWeeklyKey, config.getMode(), "weekly", this.weeklyRerollCount, true);
            reconcileMap(this.dailyProgress, selectedDefinitions(this.selectedDailyTaskIds, dailyCandidates));
            reconcileMap(this.weeklyProgress, selectedDefinitions(this.selectedWeeklyTaskIds, weeklyCandidates));
        } else {
            this.selectedDailyCount = 0;
            this.selectedWeeklyCount = 0;
            reconcileMap(this.dailyProgress, config.getDailyCandidates());
            reconcileMap(this.weeklyProgress, config.getWeeklyCandidates());
        }
    }

    /**
     * Discards the chosen tasks and their progress for the requested cycles and picks again with
     * an incremented reroll count; does nothing outside pool mode. The previous ids are copied
     * first so ensureRerollChanged can compare against them after the new pick.
     */
    public void reroll(BountyConfig config, long selectionSalt, boolean rerollDaily, boolean rerollWeekly) {
        if (!config.isPoolMode()) return;
        if (rerollDaily) {
            List<String> previous = List.copyOf(this.selectedDailyTaskIds);
            this.dailyRerollCount = nextRerollCount(this.dailyRerollCount);
            this.dailyProgress.clear();
            this.selectedDailyTaskIds.clear();
            if (this.selectedDailyCount <= 0) this.selectedDailyCount = config.getDailySelectionCount();
            List<TaskDefinition> dailyCandidates = config.getSelectableDailyCandidates(true);
            reconcileSelection(this.selectedDailyTaskIds, dailyCandidates, this.selectedDailyCount, 2, 2, config.getDailySlots(), config.isCategoryPoolMode(), selectionSalt, this.lastDailyDate, config.getMode(), "daily", this.dailyRerollCount, true);
            // A deterministic selector can return the same set again, for example when candidates
            // are few; this swaps one task so the reroll visibly changes something.
            ensureRerollChanged(this.selectedDailyTaskIds, previous, dailyCandidates, config.isCategoryPoolMode());
            reconcileMap(this.dailyProgress, selectedDefinitions(this.selectedDailyTaskIds, dailyCandidates));
        }
        if (rerollWeekly) {
            List<String> previous = List.copyOf(this.selectedWeeklyTaskIds);
            this.weeklyRerollCount = nextRerollCount(this.weeklyRerollCount);
            this.weeklyProgress.clear();
            this.selectedWeeklyTaskIds.clear();
            if (this.selectedWeeklyCount <= 0) this.selectedWeeklyCount = config.getWeeklySelectionCount();
            List<TaskDefinition> weeklyCandidates = config.getSelectableWeeklyCandidates(true);
            reconcileSelection(this.selectedWeeklyTaskIds, weeklyCandidates, this.selectedWeeklyCount, 1, 1, config.getWeeklySlots(), config.isCategoryPoolMode(), selectionSalt, this.lastWeeklyKey, config.getMode(), "weekly", this.weeklyRerollCount, true);
            ensureRerollChanged(this.selectedWeeklyTaskIds, previous, weeklyCandidates, config.isCategoryPoolMode());
            reconcileMap(this.weeklyProgress, selectedDefinitions(this.selectedWeeklyTaskIds, weeklyCandidates));
        }
    }

    /**
     * Looks in the daily map first, so if one id were in both maps the daily entry is returned;
     * returns null when neither has it.
     */
    public TaskProgress findProgress(String taskId) {
        TaskProgress daily = this.dailyProgress.get(taskId);
        return daily != null ? daily : this.weeklyProgress.get(taskId);
    }

    /**
     * Rollover for legacy mode: clears progress and resets the reroll count on a new period, then
     * tracks every configured daily and weekly candidate.
     */
    private boolean refreshLegacy(BountyConfig config, String daily, String weekly) {
        boolean changed = false;
        if (!daily.equals(this.lastDailyDate)) {
            this.dailyProgress.clear();
            this.dailyRerollCount = 0;
            this.lastDailyDate = daily;
            changed = true;
        }
        if (!weekly.equals(this.lastWeeklyKey)) {
            this.weeklyProgress.clear();
            this.weeklyRerollCount = 0;
            this.lastWeeklyKey = weekly;
            changed = true;
        }
        changed |= reconcileMap(this.dailyProgress, config.getDailyCandidates());
        changed |= reconcileMap(this.weeklyProgress, config.getWeeklyCandidates());
        return changed;
    }

    /**
     * Drops selected ids that are no longer candidates, then refills through TaskSelector when the
     * list is short and there is a reason to: a forced refresh, a removal, or an empty list. A
     * list that is short only because the pool is small is otherwise left alone, so a steady state
     * stays stable. Returns true if anything was removed or the refill changed the list order or
     * content.
     */
    private boolean reconcileSelection(List<String> selected, List<TaskDefinition> candidates, int count, int minKill, int minMine, List<CategorySlot> categorySlots, boolean categoryMode, long selectionSalt, String period, String mode, String namespace, long rerollCount, boolean selectionRefreshed) {
        Set<String> candidateIds = new HashSet<>();
        for (TaskDefinition task : candidates) candidateIds.add(task.id);
        boolean removed = selected.removeIf(id -> !candidateIds.contains(id));
        if (selected.size() < count && (selectionRefreshed || removed || selected.isEmpty())) {
            List<String> before = List.copyOf(selected);
            List<String> selectedIds = categoryMode
                ? TaskSelector.fillCategorySelection(candidates, selected, count, categorySlots, selectionSalt, playerId, period, mode, namespace, rerollCount)
                : TaskSelector.fillSelection(candidates, selected, count, minKill, minMine, selectionSalt, playerId, period, mode, namespace, rerollCount);
            selected.clear();
            selected.addAll(selectedIds);
            return removed || !before.equals(selected);
        }
        return removed;
    }

    private static long nextRerollCount(long current) {
        // Wraps from Long.MAX_VALUE back to 1 rather than overflowing to a negative value.
        return current == Long.MAX_VALUE ? 1L : current + 1L;
    }

    /**
     * Walks the selection from the last slot backwards and replaces the first task that has an
     * unselected alternative. The replacement must match the task's category in category mode, or
     * its type otherwise, and the lowest id by string order wins. Example: selection [a, b] with b
     * of type KILL and unselected KILL tasks d and c gives [a, c]. Only one slot is ever swapped;
     * if no slot has an alternative, the list stays as it is.
     */
    private static void ensureRerollChanged(List<String> selected, List<String> previous, List<TaskDefinition> candidates, boolean categoryMode) {
        // Only act when the reroll produced the same set of tasks as before.
        if (selected.isEmpty() || !new HashSet<>(selected).equals(new HashSet<>(previous))) {
            return;
        }
        Map<String, TaskDefinition> byId = new LinkedHashMap<>();
        for (TaskDefinition task : candidates) byId.put(task.id, task);
        Set<String> selectedSet = new HashSet<>(selected);
        for (int index = selected.size() - 1; index >= 0; index--) {
            TaskDefinition current = byId.get(selected.get(index));
            // Skips ids that are missing from the candidates, since there is no category or type
            // to match against.
            if (current == null) continue;
            TaskDefinition replacement = candidates.stream()
                .filter(task -> categoryMode ? task.category == current.category : task.type == current.type)
                .filter(task -> !selectedSet.contains(task.id))
                .sorted((a, b) -> a.id.compareTo(b.id))
                .findFirst()
                .orElse(null);
            if (replacement != null) {
                selected.set(index, replacement.id);
                return;
            }
        }
    }

    /**
     * Resolves ids to definitions in selection order, silently skipping ids that have no
     * candidate.
     */
    private static List<TaskDefinition> selectedDefinitions(List<String> selectedIds, List<TaskDefinition> candidates) {
        Map<String, TaskDefinition> byId = new LinkedHashMap<>();
        for (TaskDefinition task : candidates) byId.put(task.id, task);
        List<TaskDefinition> result = new ArrayList<>();
        for (String id : selectedIds) {
            TaskDefinition task = byId.get(id);
            if (task != null) result.add(task);
        }
        return result;
    }

    /**
     * Makes the map hold exactly one progress entry per definition. New ids get a fresh
     * TaskProgress, and existing entries are re-checked against the definition's current amount.
     * Ids not among the definitions are removed. Returns true if an entry was added or removed, or
     * if reconcile altered a progress value or completion flag.
     */
    private static boolean reconcileMap(Map<String, TaskProgress> progressById, Iterable<TaskDefinition> definitions) {
        Set<String> ids = new HashSet<>();
        boolean changed = false;
        for (TaskDefinition task : definitions) {
            ids.add(task.id);
            TaskProgress progress = progressById.get(task.id);
            if (progress == null) {
                progressById.put(task.id, new TaskProgress(task.id));
                changed = true;
            } else {
                int oldProgress = progress.getProgress();
                boolean oldCompleted = progress.isCompleted();
                progress.reconcile(task.amount);
                changed |= oldProgress != progress.getProgress() || oldCompleted != progress.isCompleted();
            }
        }
        changed |= progressById.keySet().removeIf(id -> !ids.contains(id));
        return changed;
    }

    private static String currentDailyKey(BountyConfig.RefreshSettings settings, LocalDateTime now) {
        // Shifts the clock back by the refresh hour before taking the date, so the day turns over
        // at that hour. With refresh hour 6, 05:30 still maps to the previous calendar day's key,
        // and 06:00 moves to the new one.
        return now.minusHours(settings.dailyRefreshHour).toLocalDate().toString();
    }

    private static String currentWeeklyKey(BountyConfig.RefreshSettings settings, LocalDateTime now) {
        // Same hour shift, then the date is moved back to the most recent configured weekday,
        // counting the day itself. With weeklyDay Monday, any shifted date from Monday through
        // Sunday gives that week's Monday, so the key is constant for a whole week.
        LocalDate date = now.minusHours(settings.weeklyRefreshHour).toLocalDate();
        return date.with(TemporalAdjusters.previousOrSame(settings.weeklyDay())).toString();
    }

    /**
     * Writes every field under a fixed key. Category counts are written for each key in
     * CATEGORY_KEYS, with 0 for categories never claimed, and keys outside that set are not
     * written. History keeps its newest-first order.
     */
    class_2487 toNbt() {
        class_2487 result = new class_2487();
        result.method_25927("PlayerId", this.playerId);
        result.method_10582("LastDailyDate", this.lastDailyDate);
        result.method_10582("LastWeeklyKey", this.lastWeeklyKey);
        result.method_10569("SelectedDailyCount", this.selectedDailyCount);
        result.method_10569("SelectedWeeklyCount", this.selectedWeeklyCount);
        result.method_10544("DailyRerollCount", this.dailyRerollCount);
        result.method_10544("WeeklyRerollCount", this.weeklyRerollCount);
        result.method_10556("WelcomeShown", this.welcomeShown);
        result.method_10544("ReputationTotal", this.reputationTotal);
        result.method_10544("DailyCompletedTotal", this.dailyCompletedTotal);
        result.method_10544("WeeklyCompletedTotal", this.weeklyCompletedTotal);
        result.method_10544("TotalCompleted", this.totalCompleted);
        result.method_10544("ChallengeCompletedTotal", this.challengeCompletedTotal);
        result.method_10582("LastKnownPlayerName", this.lastKnownPlayerName);
        class_2487 categoryCounts = new class_2487();
        for (String category : ReputationService.CATEGORY_KEYS) {
            categoryCounts.method_10544(category, this.categoryCompletionCounts.getOrDefault(category, 0L));
        }
        result.method_10566("CategoryCompletionCounts", categoryCounts);
        class_2499 historyList = new class_2499();
        for (ClaimHistoryEntry entry : this.claimHistory) {
            historyList.add(entry.toNbt());
        }
        result.method_10566("ClaimHistory", historyList);
        result.method_10556("BountyNotifyEnabled", this.bountyNotifyEnabled);
        result.method_10582("LastNotifiedDailyCycleKey", this.lastNotifiedDailyCycleKey);
        result.method_10582("LastNotifiedWeeklyCycleKey", this.lastNotifiedWeeklyCycleKey);
        result.method_10544("LastClaimableReminderMillis", this.lastClaimableReminderMillis);
        result.method_10556("BountyManualGranted", this.bountyManualGranted);
        result.method_10566("SelectedDailyTaskIds", writeStrings(this.selectedDailyTaskIds));
        result.method_10566("SelectedWeeklyTaskIds", writeStrings(this.selectedWeeklyTaskIds));
        result.method_10566("DailyProgress", writeProgress(this.dailyProgress));
        result.method_10566("WeeklyProgress", writeProgress(this.weeklyProgress));
        return result;
    }

    /**
     * Rebuilds state from the record toNbt writes. Negative totals and timestamps are clamped to
     * 0, and category counts survive only if positive and listed in CATEGORY_KEYS. At most
     * MAX_CLAIM_HISTORY history entries are read, skipping any whose task id and title are both
     * blank. Progress and selections are loaded as stored and are not checked against config until
     * the next refresh.
     */
    static PlayerBountyData fromNbt(class_2487 source) {
        PlayerBountyData data = new PlayerBountyData(source.method_25926("PlayerId"));
        data.lastDailyDate = source.method_10558("LastDailyDate");
        data.lastWeeklyKey = source.method_10558("LastWeeklyKey");
        data.selectedDailyCount = source.method_10550("SelectedDailyCount");
        data.selectedWeeklyCount = source.method_10550("SelectedWeeklyCount");
        data.dailyRerollCount = source.method_10537("DailyRerollCount");
        data.weeklyRerollCount = source.method_10537("WeeklyRerollCount");
        data.welcomeShown = source.method_10577("WelcomeShown");
        data.reputationTotal = Math.max(0L, source.method_10537("ReputationTotal"));
        data.dailyCompletedTotal = Math.max(0L, source.method_10537("DailyCompletedTotal"));
        data.weeklyCompletedTotal = Math.max(0L, source.method_10537("WeeklyCompletedTotal"));
        data.totalCompleted = Math.max(0L, source.method_10537("TotalCompleted"));
        data.challengeCompletedTotal = Math.max(0L, source.method_10537("ChallengeCompletedTotal"));
        data.lastKnownPlayerName = source.method_10558("LastKnownPlayerName");
        if (source.method_10573("CategoryCompletionCounts", class_2520.field_33260)) {
            class_2487 categoryCounts = source.method_10562("CategoryCompletionCounts");
            for (String key : categoryCounts.method_10541()) {
                long count = categoryCounts.method_10537(key);
                if (count > 0L && ReputationService.CATEGORY_KEYS.contains(key)) {
                    data.categoryCompletionCounts.put(key, count);
                }
            }
        }
        class_2499 historyList = source.method_10554("ClaimHistory", class_2520.field_33260);
        for (int index = 0; index < historyList.size() && index < MAX_CLAIM_HISTORY; index++) {
            ClaimHistoryEntry entry = ClaimHistoryEntry.fromNbt(historyList.method_10602(index));
            if (!entry.taskId().isBlank() || !entry.taskTitle().isBlank()) {
                data.claimHistory.add(entry);
            }
        }
        // A missing key means notifications are on, matching the field's default; only an
        // explicitly stored false disables them.
        data.bountyNotifyEnabled = !source.method_10545("BountyNotifyEnabled") || source.method_10577("BountyNotifyEnabled");
        data.lastNotifiedDailyCycleKey = source.method_10558("LastNotifiedDailyCycleKey");
        data.lastNotifiedWeeklyCycleKey = source.method_10558("LastNotifiedWeeklyCycleKey");
        data.lastClaimableReminderMillis = Math.max(0L, source.method_10537("LastClaimableReminderMillis"));
        data.bountyManualGranted = source.method_10577("BountyManualGranted");
        readStrings(source.method_10554("SelectedDailyTaskIds", class_2520.field_33258), data.selectedDailyTaskIds);
        readStrings(source.method_10554("SelectedWeeklyTaskIds", class_2520.field_33258), data.selectedWeeklyTaskIds);
        readProgress(source.method_10554("DailyProgress", class_2520.field_33260), data.dailyProgress);
        readProgress(source.method_10554("WeeklyProgress", class_2520.field_33260), data.weeklyProgress);
        return data;
    }

    private static class_2499 writeStrings(List<String> values) {
        class_2499 list = new class_2499();
        for (String value : values) list.add(class_2519.method_23256(value));
        return list;
    }

    /**
     * Skips blank values and repeats, so a duplicated id in saved data appears once in the
     * selection.
     */
    private static void readStrings(class_2499 list, List<String> target) {
        for (int index = 0; index < list.size(); index++) {
            String value = list.method_10608(index);
            if (!value.isBlank() && !target.contains(value)) target.add(value);
        }
    }

    private static class_2499 writeProgress(Map<String, TaskProgress> progressMap) {
        class_2499 list = new class_2499();
        // Sorting by task id gives the same output order for the same data regardless of map
        // iteration order.
        progressMap.values().stream().sorted((a, b) -> a.getTaskId().compareTo(b.getTaskId())).forEach(progress -> list.add(progress.toNbt()));
        return list;
    }

    /**
     * Entries with a blank task id are dropped; if one id appears twice, the later entry replaces
     * the earlier.
     */
    private static void readProgress(class_2499 list, Map<String, TaskProgress> target) {
        for (int index = 0; index < list.size(); index++) {
            TaskProgress progress = TaskProgress.fromNbt(list.method_10602(index));
            if (!progress.getTaskId().isBlank()) target.put(progress.getTaskId(), progress);
        }
    }

    /**
     * Non-positive amounts leave the value unchanged. Otherwise the sum saturates: current
     * Long.MAX_VALUE - 1 plus 5 gives Long.MAX_VALUE.
     */
    private static long safeAdd(long current, long amount) {
        if (amount <= 0) return current;
        return current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount;
    }
}
