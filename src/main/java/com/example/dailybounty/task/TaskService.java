/*
 * Serves the bounty commands and the gameplay hooks that feed task progress, all as static methods
 * over shared server state. Each entry point reads the current configuration from DailyBountyMod
 * and loads or creates the player's PlayerBountyData through BountyStateManager. It then resolves
 * the player's current daily and weekly tasks, either from the fixed configured lists or from the
 * player's saved pool selection. Display methods only read that data and build chat lines. Claim,
 * submit, notify and reroll change TaskProgress or player fields and save at once through saveNow.
 * The event hooks all go through advance, which only marks the state dirty.
 */
package com.example.dailybounty.task;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.config.RewardDefinition;
import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.data.ClaimHistoryEntry;
import com.example.dailybounty.data.PlayerBountyData;
import com.example.dailybounty.data.TaskProgress;
import com.example.dailybounty.event.FishingProgressTracker;
import com.example.dailybounty.event.TradeProgressTracker;
import com.example.dailybounty.reputation.ReputationService;
import com.example.dailybounty.reward.RewardService;
import com.example.dailybounty.util.InventoryUtil;
import com.example.dailybounty.util.TextUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Coordinates bounty state, command-facing reports, and event-driven progress updates. */
public final class TaskService {
    /**
     * Records per history page; showHistory derives both the page count and each page's slice from
     * this value, so changing it changes which records a given page number shows.
     */
    private static final int HISTORY_PAGE_SIZE = 8;
    /**
     * Minute-precision pattern used only by formatHistoryTime after the instant is moved to the
     * system default zone; DateTimeFormatter is immutable, so one shared instance serves every
     * call.
     */
    private static final DateTimeFormatter HISTORY_TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Private and empty so the class is used only through its static methods and is never
     * instantiated.
     */
    private TaskService() {
    }

    /**
     * Returns the ids of all configured tasks.
     *
     * @return configured task ids
     */
    public static List<String> taskIds() {
        // Ids come from the configuration, not from any player's assignment, so the result is the
        // same for every player regardless of which tasks they currently hold.
        return DailyBountyMod.getConfig().allTasks().stream()
                .map(task -> task.id).toList();
    }

    /**
     * Displays the combined daily and weekly task view.
     *
     * @param player the command source player
     */
    public static void showAll(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        // Loads or creates the caller's entry, so a player with no saved state still gets both
        // sections, each showing its own empty-list line if its period has no tasks.
        PlayerBountyData data = playerData(player, config);
        player.method_7353(TextUtil.info("当前任务："), false);
        // Daily is always printed before weekly; each showSection call handles its own empty case.
        showSection(player, "每日", currentDailyTasks(config, data), data);
        showSection(player, "每周", currentWeeklyTasks(config, data), data);
    }

    /**
     * Displays the daily/weekly bounty board summary and manual claim command.
     *
     * @param player the command source player
     */
    public static void showBoard(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        PlayerBountyData data = playerData(player, config);
        List<TaskDefinition> daily = currentDailyTasks(config, data);
        List<TaskDefinition> weekly = currentWeeklyTasks(config, data);
        // Rank is derived only from the persisted reputation total, the same value shown on the
        // line below.
        ReputationService.RankInfo rank = ReputationService.rankFor(data.getReputationTotal());

        player.method_7353(class_2561.method_43470(
                        "悬赏等级：" + rank.title() + " | 声望：" + data.getReputationTotal())
                .method_27692(class_124.field_1054), false);
        // Each board section prints a heading, a completed/claimable tally and one clickable line
        // per task, or an empty-list line when the period has no tasks.
        showBoardSection(player, "每日悬赏板", "今日任务", daily, data);
        showBoardSection(player, "每周悬赏", "本周任务", weekly, data);

        // The clickable claim-all button is followed by the same command as plain text, so the
        // command is visible even without hovering or clicking.
        class_5250 actions = class_2561.method_43470("  ")
                .method_10852(commandButton("[领取全部]", "/bounty claimall",
                        "点击领取全部可领取奖励", class_124.field_1060))
                .method_10852(class_2561.method_43470("  手动命令：/bounty claimall")
                        .method_27692(class_124.field_1063));
        player.method_7353(actions, false);
        // Nothing refreshes the board automatically; it reflects progress at the moment the
        // command ran.
        player.method_7353(class_2561.method_43470(
                        "  悬赏板是当前状态快照；完成或领取后重新输入 /bounty board 刷新。")
                .method_27692(class_124.field_1063), false);
        // When reminders are off, the line also tells the player which command turns them back on.
        player.method_7353(detailLine(data.isBountyNotifyEnabled()
                ? "提醒：开启"
                : "提醒：关闭，输入 /bounty notify on 开启"), false);
    }

    /**
     * Displays daily task progress.
     *
     * @param player the command source player
     */
    public static void showDaily(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        // Progress is read from the loaded data; this command does not modify or save anything.
        PlayerBountyData data = playerData(player, config);
        player.method_7353(TextUtil.info("每日任务："), false);
        showSection(player, "每日", currentDailyTasks(config, data), data);
        // Points to the info command because the section lines show progress but not targets or
        // rewards.
        player.method_7353(class_2561.method_43470(
                        "  输入 /bounty info <taskId> 查看任务目标和奖励。")
                .method_27692(class_124.field_1063), false);
    }

    /**
     * Displays weekly task progress.
     *
     * @param player the command source player
     */
    public static void showWeekly(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        PlayerBountyData data = playerData(player, config);
        player.method_7353(TextUtil.info("每周任务："), false);
        // Same flow as showDaily but for the weekly assignment; both read the same player data
        // object.
        showSection(player, "每周", currentWeeklyTasks(config, data), data);
        player.method_7353(class_2561.method_43470(
                        "  输入 /bounty info <taskId> 查看任务目标和奖励。")
                .method_27692(class_124.field_1063), false);
    }

    /**
     * Displays a grouped progress summary.
     *
     * @param player the command source player
     */
    public static void showProgress(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        // Read-only: counts below come from existing progress records and nothing is saved.
        PlayerBountyData data = playerData(player, config);
        List<TaskDefinition> daily = currentDailyTasks(config, data);
        List<TaskDefinition> weekly = currentWeeklyTasks(config, data);

        player.method_7353(TextUtil.info("每日任务进度："), false);
        showSection(player, "每日", daily, data);
        player.method_7353(TextUtil.info("每周任务进度："), false);
        showSection(player, "每周", weekly, data);

        // Copies the daily list before appending weekly tasks, because in fixed mode
        // currentDailyTasks returns the configuration's own list and appending to it directly
        // would alter the configured daily tasks.
        List<TaskDefinition> allTasks = new ArrayList<>(daily);
        allTasks.addAll(weekly);
        int claimable = 0;
        int claimed = 0;
        for (TaskDefinition task : allTasks) {
            TaskProgress progress = data.findProgress(task.id);
            // Tasks without a progress record count as neither claimed nor claimable.
            if (progress == null) {
                continue;
            }
            // Claimed is tested first because a claimed task is also completed; without this
            // order, claimed tasks would be counted again as claimable.
            if (progress.isClaimed()) {
                claimed++;
            } else if (progress.isCompleted()) {
                claimable++;
            }
        }
        player.method_7353(TextUtil.info(
                "汇总：可领取 " + claimable + " 个，已领取 " + claimed + " 个。"), false);
        // The claim-all hint appears only when at least one task is completed but unclaimed.
        if (claimable > 0) {
            player.method_7353(TextUtil.success(
                    "输入 /bounty claimall 可以领取全部已完成奖励。"), false);
        }
    }

    /**
     * Displays details for one task in the current daily or weekly set.
     *
     * @param player the command source player
     * @param taskId stable task id
     */
    public static void showInfo(class_3222 player, String taskId) {
        BountyConfig config = DailyBountyMod.getConfig();
        PlayerBountyData data = playerData(player, config);
        List<TaskDefinition> daily = currentDailyTasks(config, data);
        List<TaskDefinition> weekly = currentWeeklyTasks(config, data);
        // The daily list is searched first, so if an id appears in both periods the daily
        // definition and the daily label win.
        TaskDefinition task = findById(daily, taskId);
        String period = "每日";
        if (task == null) {
            task = findById(weekly, taskId);
            // The label flips to weekly only when the daily search missed; if the weekly search
            // also misses, the method returns before the label is used.
            period = "每周";
        }
        if (task == null) {
            player.method_7353(TextUtil.error("当前周期没有这个任务：" + taskId), false);
            return;
        }

        TaskProgress progress = data.findProgress(task.id);
        // A missing progress record is shown as zero progress with the in-progress status.
        int current = progress == null ? 0 : progress.getProgress();
        boolean completed = progress != null && progress.isCompleted();
        boolean claimed = progress != null && progress.isClaimed();
        // Status precedence is claimed, then completed, then in progress, matching the board
        // lines.
        String status = claimed ? "已领取" : completed ? "已完成可领取" : "进行中";

        player.method_7353(TextUtil.info("任务详情：" + task.title), false);
        player.method_7353(detailLine("taskId：" + task.id), false);
        player.method_7353(detailLine("类型：" + period), false);
        player.method_7353(detailLine("任务类型：" + taskTypeName(task.type)), false);
        player.method_7353(detailLine("分类："
                + categoryOf(task).displayName()), false);
        // The weekly flag for the reputation preview comes from which list matched above;
        // claimInternal instead derives it from weekly-list membership at claim time.
        player.method_7353(detailLine("声望：+"
                + ReputationService.reputationFor(task, "每周".equals(period))), false);
        player.method_7353(detailLine("目标：" + task.target), false);
        player.method_7353(detailLine(
                "当前进度：" + current + "/" + task.amount + "，状态：" + status), false);
        // The submit hint is shown only for submit tasks that are still open, since completed or
        // claimed tasks reject submission.
        if (task.type == TaskType.SUBMIT_ITEM && !completed && !claimed) {
            player.method_7353(detailLine(
                    "提交指令：/bounty submit " + task.id + " [amount]"), false);
        }
        player.method_7353(detailLine("奖励："), false);
        // Rewards are resolved from the configuration for this task and checked with the same
        // canGrant test claimInternal uses, so a reward setup that would block a claim is reported
        // here as well.
        List<RewardDefinition> rewards = config.resolveRewards(task);
        if (!RewardService.canGrant(rewards)) {
            player.method_7353(class_2561.method_43470("    奖励配置无效，请联系管理员。")
                    .method_27692(class_124.field_1061), false);
            // Returning here skips the reward list entirely when the setup is rejected.
            return;
        }
        for (RewardDefinition reward : rewards) {
            // Every non-ITEM reward is rendered as an experience line with its amount; only ITEM
            // rewards use the item id and count.
            String description = reward.type == RewardDefinition.RewardType.ITEM
                    ? reward.item + " x" + reward.count
                    : "经验值 x" + reward.amount;
            player.method_7353(class_2561.method_43470("    - " + description)
                    .method_27692(class_124.field_1080), false);
        }
    }

    /**
     * Claims one completed task.
     *
     * @param player the command source player
     * @param taskId task id to claim
     * @return {@code true} when a reward was granted and persisted
     */
    public static boolean claim(class_3222 player, String taskId) {
        BountyConfig config = DailyBountyMod.getConfig();
        BountyStateManager state = BountyStateManager.get(player.method_5682());
        // The player's entry is loaded or created before claiming, so claimInternal always
        // receives a non-null data object.
        PlayerBountyData data = state.getOrCreatePlayer(player, config);
        // Passes showSuccess true so claimInternal prints the per-task success line, and records
        // the mode as claim in the history entry.
        ClaimOutcome outcome = claimInternal(player, taskId, config, data, true, "claim");
        if (outcome.success()) {
            // Saves only after a successful claim; failed attempts change nothing and write
            // nothing.
            state.saveNow(player.method_5682());
        }
        return outcome.success();
    }

    /**
     * Claims every completed, unclaimed daily and weekly task.
     *
     * @param player the command source player
     * @return the number of successfully claimed tasks
     */
    public static int claimAll(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        BountyStateManager state = BountyStateManager.get(player.method_5682());
        PlayerBountyData data = state.getOrCreatePlayer(player, config);
        // Candidate ids are collected before any claim runs, keeping only completed, unclaimed
        // tasks; claimInternal repeats its own checks, so a task that fails reward validation is
        // simply skipped.
        List<String> claimableIds = currentTasks(config, data).stream()
                .filter(task -> {
                    TaskProgress progress = data.findProgress(task.id);
                    return progress != null && progress.isCompleted() && !progress.isClaimed();
                })
                .map(task -> task.id)
                .toList();

        int claimed = 0;
        // LinkedHashMap keeps item ids in first-seen order for the summary, and merge sums counts
        // across tasks; for example two tasks each giving an item x3 total 6 for that id.
        Map<String, Long> itemTotals = new LinkedHashMap<>();
        long xpTotal = 0L;
        long reputationTotal = 0L;
        for (String taskId : claimableIds) {
            // showSuccess false suppresses per-task success lines so one combined summary is
            // printed; the history entries record the mode as claimall.
            ClaimOutcome outcome = claimInternal(player, taskId, config, data, false, "claimall");
            if (!outcome.success()) {
                continue;
            }
            claimed++;
            // Reputation accumulates only from successful outcomes; failures return 0 and are
            // skipped before this line.
            reputationTotal += outcome.reputationAwarded();
            // The totals use the resolved reward definitions returned in the outcome, not the
            // description strings produced by the grant.
            for (RewardDefinition reward : outcome.rewards()) {
                if (reward.type == RewardDefinition.RewardType.ITEM) {
                    itemTotals.merge(reward.item, reward.count.longValue(), Long::sum);
                } else {
                    // Any non-ITEM reward is added to the experience total by its amount.
                    xpTotal += reward.amount;
                }
            }
        }
        // Nothing is saved when no claim succeeded, including the case where every candidate
        // failed reward validation and claimInternal already printed its own errors.
        if (claimed == 0) {
            player.method_7353(TextUtil.info("目前没有可领取的任务奖励。"), false);
            return 0;
        }
        // One save covers the whole batch, after all rewards are granted and all tasks marked
        // claimed in memory.
        state.saveNow(player.method_5682());
        player.method_7353(TextUtil.success("本次领取了 " + claimed + " 个任务。"), false);
        player.method_7353(TextUtil.success("奖励汇总："
                + formatRewardSummary(itemTotals, xpTotal)), false);
        // The current reputation is read after the loop, so it already includes every award from
        // this batch.
        player.method_7353(TextUtil.success("声望汇总：+" + reputationTotal
                + "，当前声望 " + data.getReputationTotal() + "。"), false);
        return claimed;
    }

    /** Displays reputation and cumulative completion statistics. */
    public static void showStats(class_3222 viewer, class_3222 target) {
        BountyConfig config = DailyBountyMod.getConfig();
        // The target's entry is loaded through the viewer's server and created if absent, so
        // viewing another online player's stats can create their entry.
        PlayerBountyData data = BountyStateManager.get(viewer.method_5682())
                .getOrCreatePlayer(target, config);
        ReputationService.RankInfo rank = ReputationService.rankFor(data.getReputationTotal());
        // Compares object identity: only the same player object omits the name from the heading.
        String heading = viewer == target
                ? "悬赏统计："
                : "悬赏统计：" + target.method_7334().getName();

        viewer.method_7353(TextUtil.info(heading), false);
        viewer.method_7353(detailLine("等级：" + rank.title()
                + "，总声望：" + data.getReputationTotal()), false);
        // Either reports the top rank or the next title and the reputation still missing, both
        // from RankInfo.
        if (rank.isHighest()) {
            viewer.method_7353(detailLine("下一等级：已达到最高等级"), false);
        } else {
            viewer.method_7353(detailLine("下一等级："
                    + rank.nextTitle() + "，还需 "
                    + rank.remaining(data.getReputationTotal()) + " 声望"), false);
        }
        viewer.method_7353(detailLine("累计完成："
                + data.getTotalCompleted()
                + "（每日 " + data.getDailyCompletedTotal()
                + "，每周 " + data.getWeeklyCompletedTotal()
                + "，挑战 " + data.getChallengeCompletedTotal() + "）"), false);
        // Iterates the fixed CATEGORY_KEYS order, so every known category is listed, with 0 when
        // absent; counts under keys outside that list are not shown.
        Map<String, Long> categoryCounts = data.getCategoryCompletionCounts();
        List<String> categoryParts = new ArrayList<>();
        for (String category : ReputationService.CATEGORY_KEYS) {
            categoryParts.add(ReputationService.categoryName(category) + " "
                    + categoryCounts.getOrDefault(category, 0L));
        }
        viewer.method_7353(detailLine("分类完成："
                + String.join("，", categoryParts)), false);
        // Ties go to the category that comes first in CATEGORY_KEYS; see mostCompletedCategory.
        String favorite = mostCompletedCategory(categoryCounts);
        viewer.method_7353(detailLine("最常完成分类：" + favorite), false);
        // Current-period summaries only look at the resolved current assignment, unlike the
        // cumulative totals above.
        viewer.method_7353(detailLine(
                "当前每日：" + periodProgressSummary(currentDailyTasks(config, data), data)), false);
        viewer.method_7353(detailLine(
                "当前每周：" + periodProgressSummary(currentWeeklyTasks(config, data), data)), false);
        // When viewing someone else, the suggested history command carries the target's name so it
        // opens their records.
        String historyCommand = viewer == target
                ? "/bounty history"
                : "/bounty history " + target.method_7334().getName();
        viewer.method_7353(detailLine(
                "最近记录：输入 " + historyCommand + " 查看最近领取记录"), false);
        viewer.method_7353(detailLine("悬赏提醒："
                + (data.isBountyNotifyEnabled() ? "开启" : "关闭")), false);
        // The toggle hint is shown only to a player viewing their own stats, since
        // setNotifyEnabled changes only the calling player's preference.
        if (viewer == target) {
            viewer.method_7353(detailLine(data.isBountyNotifyEnabled()
                    ? "输入 /bounty notify off 可关闭提醒"
                    : "输入 /bounty notify on 可开启提醒"), false);
        }
    }

    /** Displays only the viewer's persistent bounty rank. */
    public static void showRank(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        PlayerBountyData data = playerData(player, config);
        // Uses the same rank lookup as the board and stats views, based only on the reputation
        // total.
        ReputationService.RankInfo rank = ReputationService.rankFor(data.getReputationTotal());
        player.method_7353(TextUtil.info("悬赏等级：" + rank.title()
                + "，声望 " + data.getReputationTotal() + "。"), false);
        if (rank.isHighest()) {
            player.method_7353(detailLine("你已达到最高悬赏等级。"), false);
        } else {
            player.method_7353(detailLine("距离「" + rank.nextTitle() + "」还需 "
                    + rank.remaining(data.getReputationTotal()) + " 声望。"), false);
        }
        // Reputation is only added in claimInternal through recordClaim, which matches this line.
        player.method_7353(detailLine("声望通过成功领取悬赏奖励获得。"), false);
    }

    /** Displays the ten highest saved players by reputation. */
    public static void showTop(class_3222 viewer) {
        BountyConfig config = DailyBountyMod.getConfig();
        BountyStateManager state = BountyStateManager.get(viewer.method_5682());
        // The viewer's entry is requested before the player list is read, so the ranking is built
        // after the viewer's own entry has been loaded or created.
        state.getOrCreatePlayer(viewer, config);
        // Ordered by reputation descending, then total completed descending, then display name
        // ignoring case, then UUID string; the final key makes the order fully deterministic even
        // for identical stats and names.
        List<PlayerBountyData> ranking = state.getPlayers().stream()
                .sorted(Comparator.comparingLong(PlayerBountyData::getReputationTotal).reversed()
                        .thenComparing(Comparator.comparingLong(PlayerBountyData::getTotalCompleted).reversed())
                        .thenComparing(TaskService::leaderboardName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(data -> data.getPlayerId().toString()))
                .limit(10)
                .toList();
        viewer.method_7353(TextUtil.info("悬赏声望排行（前 10）："), false);
        if (ranking.isEmpty()) {
            viewer.method_7353(detailLine("暂无已保存的玩家统计。"), false);
            return;
        }
        // Numbering starts at 1; the first three entries use a different formatting constant from
        // the rest.
        for (int index = 0; index < ranking.size(); index++) {
            PlayerBountyData data = ranking.get(index);
            viewer.method_7353(class_2561.method_43470("  " + (index + 1) + ". "
                            + leaderboardName(data)
                            + " | " + ReputationService.rankFor(data.getReputationTotal()).title()
                            + " | 声望 " + data.getReputationTotal()
                            + " | 完成 " + data.getTotalCompleted())
                    .method_27692(index < 3 ? class_124.field_1065 : class_124.field_1080), false);
        }
    }

    /** Displays the viewer's bounty-reminder preference and available commands. */
    public static void showNotifyStatus(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        // Read-only: shows the stored preference without changing or saving it.
        PlayerBountyData data = playerData(player, config);
        player.method_7353(TextUtil.info("悬赏提醒当前为"
                + (data.isBountyNotifyEnabled() ? "开启" : "关闭") + "。"), false);
        player.method_7353(detailLine("可用指令：/bounty notify on | off | status"), false);
    }

    /** Persists the viewer's reminder preference without resetting task progress. */
    public static int setNotifyEnabled(class_3222 player, boolean enabled) {
        BountyStateManager state = BountyStateManager.get(player.method_5682());
        PlayerBountyData data = state.getOrCreatePlayer(player, DailyBountyMod.getConfig());
        // The setter returns whether the stored value actually changed.
        boolean changed = data.setBountyNotifyEnabled(enabled);
        // Enabling also refreshes the claimable-reminder time and the notified cycle keys before
        // saving; disabling leaves those fields untouched.
        if (enabled) {
            data.markClaimableReminder(System.currentTimeMillis());
            data.synchronizeNotifiedCycleKeys();
        }
        // Enabling always saves because the reminder fields were just updated even if the flag was
        // already on; turning off a flag that was already off writes nothing.
        if (changed || enabled) {
            state.saveNow(player.method_5682());
        }
        player.method_7353(TextUtil.success(enabled
                ? "悬赏提醒已开启。"
                : "悬赏提醒已关闭。"), false);
        // Always returns 1 regardless of whether anything changed.
        return 1;
    }

    /**
     * Returns a compact summary of the player's current daily and weekly tasks.
     */
    public static BountySummary bountySummary(BountyConfig config, PlayerBountyData data) {
        List<TaskDefinition> daily = currentDailyTasks(config, data);
        List<TaskDefinition> weekly = currentWeeklyTasks(config, data);
        // Completed counts include claimed tasks, since a claimed task is also completed.
        int dailyCompleted = completedCount(daily, data);
        int weeklyCompleted = completedCount(weekly, data);
        // Claimable covers only completed, unclaimed tasks across both periods; in a summary such
        // as 3 of 5 daily done with 1 claimed, claimable is 2.
        int claimable = claimableCount(daily, data) + claimableCount(weekly, data);
        return new BountySummary(dailyCompleted, daily.size(),
                weeklyCompleted, weekly.size(), claimable);
    }

    /**
     * Displays a player's persisted bounty claim history.
     *
     * <p>The page size is fixed at eight records. The supplied page is validated against
     * the current page count.</p>
     */
    public static void showHistory(class_3222 viewer, class_3222 target, int requestedPage) {
        // The target's entry is loaded or created through the viewer's server before reading
        // history.
        PlayerBountyData data = BountyStateManager.get(viewer.method_5682())
                .getOrCreatePlayer(target, DailyBountyMod.getConfig());
        List<ClaimHistoryEntry> history = data.getClaimHistory();
        // The empty case is handled before page validation, so an empty history never reports a
        // page range of 1-0.
        if (history.isEmpty()) {
            viewer.method_7353(TextUtil.info("暂无悬赏领取记录。完成任务并领取奖励后会显示在这里。"), false);
            return;
        }
        // Ceiling division: 17 records with a page size of 8 gives (17 + 7) / 8 = 3 pages.
        int totalPages = (history.size() + HISTORY_PAGE_SIZE - 1) / HISTORY_PAGE_SIZE;
        // Pages outside 1 to totalPages are rejected with the valid range rather than being
        // clamped.
        if (requestedPage < 1 || requestedPage > totalPages) {
            viewer.method_7353(TextUtil.error("历史页码无效，可用范围：1-" + totalPages + "。"), false);
            return;
        }

        // The owner prefix is empty when players view their own history.
        String owner = viewer == target ? "" : target.method_7334().getName() + " 的";
        viewer.method_7353(TextUtil.info(owner + "最近领取记录 "
                + requestedPage + "/" + totalPages), false);
        // For page 3 of 17 records, start = 16 and end = min(24, 17) = 17, so only one record is
        // shown.
        int start = (requestedPage - 1) * HISTORY_PAGE_SIZE;
        int end = Math.min(start + HISTORY_PAGE_SIZE, history.size());
        for (int index = start; index < end; index++) {
            ClaimHistoryEntry entry = history.get(index);
            // Numbers use the absolute list index plus one, so page 2 starts at 9 rather than
            // restarting at 1.
            viewer.method_7353(class_2561.method_43470("  "
                            + (index + 1) + ". "
                            + formatHistoryTime(entry.timestampMillis())
                            + " [" + historyPeriodName(entry.period()) + "]"
                            + "[" + ReputationService.categoryName(entry.category()) + "] "
                            + historyTaskTitle(entry)
                            + " +" + entry.reputationGained() + " 声望 | "
                            + safeHistoryReward(entry.rewardSummary()))
                    .method_27692(class_124.field_1080), false);
        }
        // The next-page hint is omitted on the last page and keeps the target name when viewing
        // another player.
        if (requestedPage < totalPages) {
            String command = viewer == target
                    ? "/bounty history " + (requestedPage + 1)
                    : "/bounty history " + target.method_7334().getName()
                    + " " + (requestedPage + 1);
            viewer.method_7353(detailLine("下一页：" + command), false);
        }
    }

    /**
     * Submits required items to one current item-submission task.
     *
     * @param player the command source player
     * @param taskId task id to advance
     * @param requestedAmount optional amount; absent means "submit all needed"
     * @return {@code true} when items were removed and progress was saved
     */
    public static boolean submit(class_3222 player, String taskId, Integer requestedAmount) {
        BountyConfig config = DailyBountyMod.getConfig();
        BountyStateManager state = BountyStateManager.get(player.method_5682());
        PlayerBountyData data = state.getOrCreatePlayer(player, config);
        // Only tasks in the current daily or weekly assignment can receive submissions; ids from
        // the configuration that are not assigned are rejected here.
        TaskDefinition task = findById(currentTasks(config, data), taskId);
        if (task == null) {
            player.method_7353(TextUtil.error("当前周期任务不存在：" + taskId), false);
            return false;
        }
        if (task.type != TaskType.SUBMIT_ITEM) {
            player.method_7353(TextUtil.error("该任务不能提交物品：" + taskId), false);
            return false;
        }

        // Unlike the display methods, a missing progress record is treated as an error, because
        // there is nothing to add progress to.
        TaskProgress progress = data.findProgress(task.id);
        if (progress == null) {
            player.method_7353(TextUtil.error("该任务的进度数据不可用，请联系管理员。"), false);
            return false;
        }
        // Claimed is checked before completed, because a claimed task is also completed and this
        // order gives the more specific message.
        if (progress.isClaimed()) {
            player.method_7353(TextUtil.error("该任务奖励已经领取过。"), false);
            return false;
        }
        if (progress.isCompleted()) {
            player.method_7353(TextUtil.info("该任务已经完成，可使用 /bounty claim "
                    + task.id + " 领取奖励。"), false);
            return false;
        }
        // A null amount means submit everything needed; zero or negative explicit amounts are
        // rejected before the inventory is touched.
        if (requestedAmount != null && requestedAmount <= 0) {
            player.method_7353(TextUtil.error("提交数量必须大于 0。"), false);
            return false;
        }

        // An unresolvable target stops the command before any item count or removal.
        class_1792 item = resolveSubmitItem(task);
        if (item == null) {
            player.method_7353(TextUtil.error("任务目标物品无效，请联系管理员："
                    + task.target), false);
            return false;
        }

        // Example: amount 64 with progress 10 leaves 54; a request of 100 is capped to 54, and
        // with 30 items in the inventory only 30 are submitted.
        int remaining = task.amount - progress.getProgress();
        int requested = requestedAmount == null ? remaining : requestedAmount;
        int desired = Math.min(requested, remaining);
        int available = InventoryUtil.count(player, item);
        int toSubmit = Math.min(desired, available);
        // Zero here means the inventory holds none of the target item, so nothing is removed.
        if (toSubmit <= 0) {
            player.method_7353(TextUtil.error("背包中没有可上交的目标物品："
                    + task.target), false);
            return false;
        }

        int removed;
        // A removal exception leaves progress unchanged and is logged with the player name before
        // the player is told.
        try {
            // Remove first, then update state only when the removed amount matches exactly.
            removed = InventoryUtil.remove(player, item, toSubmit);
        } catch (RuntimeException exception) {
            DailyBountyMod.LOGGER.error("Could not remove submitted item {} from player {}",
                    task.target, player.method_7334().getName(), exception);
            player.method_7353(TextUtil.error("扣除物品失败，任务进度未增加。"), false);
            return false;
        }
        // Progress is added only when the removed count matches the planned count exactly; any
        // other result aborts without touching progress.
        if (removed != toSubmit) {
            DailyBountyMod.LOGGER.error("Expected to remove {} of {}, but removed {} for player {}",
                    toSubmit, task.target, removed, player.method_7334().getName());
            player.method_7353(TextUtil.error("扣除物品失败，任务进度未增加。"), false);
            return false;
        }

        // add reports whether this call completed the task; on completion the milestone is set to
        // 100 so notifyMilestone never announces this task again, and the claimable reminder time
        // is refreshed.
        boolean justCompleted = progress.add(removed, task.amount);
        if (justCompleted) {
            progress.setLastNotifiedMilestone(100);
            data.markClaimableReminder(System.currentTimeMillis());
        }
        // Saved at once because items have already left the inventory, keeping the stored progress
        // in step with what was removed.
        state.saveNow(player.method_5682());
        player.method_7353(TextUtil.success("已上交 " + task.target + " x" + removed
                + "，「" + task.title + "」进度："
                + progress.getProgress() + "/" + task.amount + "。"), false);
        // The completion notice follows the progress line, so the player sees the final count
        // first.
        if (justCompleted) {
            notifyTaskCompleted(player, task);
        }
        return true;
    }

    /**
     * Submits items to every unfinished item-submission task.
     * Tasks with an invalid target item are listed and skipped without removing items.
     */
    public static int submitAll(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        BountyStateManager state = BountyStateManager.get(player.method_5682());
        PlayerBountyData data = state.getOrCreatePlayer(player, config);
        // Only submit tasks in the current assignment are considered; other task types are
        // ignored.
        List<TaskDefinition> submitTasks = currentTasks(config, data).stream()
                .filter(task -> task.type == TaskType.SUBMIT_ITEM)
                .toList();
        if (submitTasks.isEmpty()) {
            player.method_7353(TextUtil.info("当前周期没有物品上交任务。"), false);
            return 0;
        }

        // unfinished counts open submit tasks examined, completed counts tasks finished in this
        // call, and affectedTasks counts tasks that actually had items removed.
        int unfinished = 0;
        int completed = 0;
        int affectedTasks = 0;
        Map<String, Long> submittedItems = new LinkedHashMap<>();
        List<String> missingTasks = new ArrayList<>();

        for (TaskDefinition task : submitTasks) {
            TaskProgress progress = data.findProgress(task.id);
            // Completed, claimed and record-less tasks are skipped silently and do not count as
            // unfinished.
            if (progress == null || progress.isCompleted() || progress.isClaimed()) {
                continue;
            }
            unfinished++;
            class_1792 item = resolveSubmitItem(task);
            // A task whose target cannot be resolved is listed with a configuration note and
            // removes no items.
            if (item == null) {
                missingTasks.add(task.title + "（目标配置无效）");
                continue;
            }

            int remaining = task.amount - progress.getProgress();
            int available = InventoryUtil.count(player, item);
            // Batch submission has no requested amount: each task takes min(remaining, available),
            // checked again per task so earlier tasks that consumed the same item reduce what
            // later ones see.
            int toSubmit = Math.min(remaining, available);
            if (toSubmit > 0) {
                try {
                    int removed = InventoryUtil.remove(player, item, toSubmit);
                    // A count mismatch is turned into an exception so it goes through the same
                    // catch path as a failed removal.
                    if (removed != toSubmit) {
                        throw new IllegalStateException(
                                "Removed item count did not match requested submission");
                    }
                    boolean justCompleted = progress.add(removed, task.amount);
                    if (justCompleted) {
                        progress.setLastNotifiedMilestone(100);
                        data.markClaimableReminder(System.currentTimeMillis());
                        completed++;
                        // Completion notices are sent inside the loop, so they appear before the
                        // batch summary.
                        notifyTaskCompleted(player, task);
                    }
                    affectedTasks++;
                    // Submitted amounts are summed per target string in first-seen order.
                    submittedItems.merge(task.target, (long) removed, Long::sum);
                } catch (RuntimeException exception) {
                    DailyBountyMod.LOGGER.error("Could not submit {} for task {} and player {}",
                            task.target, task.id, player.method_7334().getName(), exception);
                    missingTasks.add(task.title + "（扣除失败）");
                    // continue skips the still-needed entry below, so a failed task is listed only
                    // once.
                    continue;
                }
            }
            // Example: amount 20, progress 5 and 3 items available leaves progress 8, so the task
            // is listed as still needing 12.
            if (!progress.isCompleted()) {
                int stillNeeded = task.amount - progress.getProgress();
                missingTasks.add(task.title + "（" + task.target + "，还差 "
                        + stillNeeded + "）");
            }
        }

        // When every submit task was already done or unavailable, a single info line replaces the
        // summary and nothing is saved.
        if (unfinished == 0) {
            player.method_7353(TextUtil.info("当前没有未完成的物品上交任务。"), false);
            return 0;
        }
        // Saved only if some task actually received items; tasks that only appear in the missing
        // list cause no write.
        if (affectedTasks > 0) {
            state.saveNow(player.method_5682());
        }
        player.method_7353(TextUtil.info("批量上交完成：完成 " + completed + " 个任务。"), false);
        if (submittedItems.isEmpty()) {
            player.method_7353(TextUtil.info("本次没有可提交的目标物品。"), false);
        } else {
            player.method_7353(TextUtil.success("已提交："
                    + formatItemSummary(submittedItems)), false);
        }
        if (!missingTasks.isEmpty()) {
            player.method_7353(TextUtil.info("缺少物品："
                    + String.join("；", missingTasks)), false);
        }
        // Returns the number of tasks that received items, not the number completed.
        return affectedTasks;
    }

    /**
     * Redraws the requested pool-mode periods.
     *
     * @param player the command source player
     * @param daily whether to redraw daily tasks
     * @param weekly whether to redraw weekly tasks
     * @return always {@code 1}
     */
    public static int reroll(class_3222 player, boolean daily, boolean weekly) {
        BountyConfig config = DailyBountyMod.getConfig();
        // Fixed mode has no per-player selection to redraw, so the command only prints a notice
        // and changes nothing.
        if (!config.isPoolMode()) {
            player.method_7353(TextUtil.info("旧固定任务模式没有随机抽取，无需 reroll。"), false);
            return 1;
        }

        BountyStateManager state = BountyStateManager.get(player.method_5682());
        // After the selection is redrawn, the fishing and trade trackers reset this player's
        // baselines so those trackers start fresh for the new tasks.
        state.rerollPlayer(player, config, daily, weekly);
        FishingProgressTracker.resetBaseline(player);
        TradeProgressTracker.resetBaseline(player);
        // Saved right away so the new selection is stored before the confirmation is shown.
        state.saveNow(player.method_5682());

        // The label names both periods, daily only, or otherwise weekly.
        String period = daily && weekly ? "每日和每周" : daily ? "每日" : "每周";
        player.method_7353(TextUtil.success("已重新抽取" + period + "任务。"), false);
        player.method_7353(TextUtil.info("输入 /bounty board 查看新的悬赏板。"), false);
        return 1;
    }

    /**
     * Shared claim path used by individual and batch rewards.
     */
    private static ClaimOutcome claimInternal(class_3222 player, String taskId, BountyConfig config,
                                              PlayerBountyData data, boolean showSuccess,
                                              String claimMode) {
        // The id must belong to the player's current assignment, with daily tasks searched first.
        TaskDefinition task = findById(currentTasks(config, data), taskId);
        if (task == null) {
            player.method_7353(TextUtil.error("当前周期没有这个任务：" + taskId), false);
            return ClaimOutcome.failure();
        }

        TaskProgress progress = data.findProgress(taskId);
        int current = progress == null ? 0 : progress.getProgress();
        // A missing record and an unfinished one share one message, with missing records shown as
        // progress 0.
        if (progress == null || !progress.isCompleted()) {
            player.method_7353(TextUtil.error(
                    "该任务尚未完成，当前进度：" + current + "/" + task.amount + "。"), false);
            return ClaimOutcome.failure();
        }
        // Completion is checked before claimed, so a claimed task reaches this branch and gets the
        // already-claimed message.
        if (progress.isClaimed()) {
            player.method_7353(TextUtil.error("该任务奖励已经领取过。"), false);
            return ClaimOutcome.failure();
        }

        // Validate the resolved rewards before granting anything.
        List<RewardDefinition> rewards = config.resolveRewards(task);
        // Checked before anything is granted, so an invalid setup grants nothing, leaves the task
        // unclaimed and returns a failure.
        if (!RewardService.canGrant(rewards)) {
            DailyBountyMod.LOGGER.error("Task {} contains an invalid reward; claim was cancelled", task.id);
            player.method_7353(TextUtil.error("任务奖励配置无效，请联系服务器管理员。"), false);
            return ClaimOutcome.failure();
        }

        // Rewards are granted before the task is marked claimed; both changes exist only in memory
        // until the caller saves.
        List<String> descriptions = RewardService.grant(player, rewards);
        progress.markClaimed();
        // Weekly status comes from membership in the current weekly list, independently of which
        // list findById matched above.
        boolean weekly = findById(currentWeeklyTasks(config, data), task.id) != null;
        int reputation = ReputationService.reputationFor(task, weekly);
        String category = ReputationService.categoryKey(task);
        // recordClaim receives the reputation, the period flag and the category key; reputation
        // totals only grow through this call.
        data.recordClaim(reputation, weekly, category);
        // One timestamp is shared by the reminder update and the history entry, so both record the
        // same instant.
        long claimTimestamp = System.currentTimeMillis();
        data.markClaimableReminder(claimTimestamp);
        // The period is stored as daily or weekly, which historyPeriodName maps back; the type
        // name is lowercased with Locale.ROOT so the server locale cannot change it; the cycle key
        // is the weekly key or the daily date.
        data.addClaimHistory(new ClaimHistoryEntry(claimTimestamp, task.id, task.title,
                weekly ? "weekly" : "daily", task.type.name().toLowerCase(Locale.ROOT),
                category, reputation, historyRewardSummary(descriptions),
                config.getRewardProfile(), claimMode,
                weekly ? data.getLastWeeklyKey() : data.getLastDailyDate()));

        // Only single claims print this line; claimAll prints a combined summary instead.
        if (showSuccess) {
            player.method_7353(TextUtil.success("已领取「" + task.title + "」奖励："
                    + String.join("，", descriptions)
                    + "；声望 +" + reputation + "，当前声望 "
                    + data.getReputationTotal() + "。"), false);
        }
        // Returns the resolved definitions and the reputation so claimAll can aggregate them.
        return new ClaimOutcome(true, rewards, reputation);
    }

    /** Advances kill tasks using server registry IDs, never translated names. */
    public static void onEntityKilled(class_3222 player, class_1309 killedEntity) {
        // Matching uses the registry id of the killed entity's type rather than its display name.
        class_2960 entityId = class_7923.field_41177.method_10221(killedEntity.method_5864());
        // Each kill adds exactly 1 to every matching open kill task.
        advance(player, TaskType.KILL_ENTITY,
                task -> matchesEntityTarget(task.target, entityId, killedEntity), 1);
    }

    /** Advances block-mining tasks using server registry IDs and tags. */
    public static void onBlockMined(class_3222 player, class_2248 block) {
        // The block's registry id is used for exact-id targets; tag targets check the block
        // itself.
        class_2960 blockId = class_7923.field_41175.method_10221(block);
        advance(player, TaskType.MINE_BLOCK,
                task -> matchesBlockTarget(task.target, blockId, block), 1);
    }

    /**
     * Advances a crop-harvest task.
     *
     * <p>The state-aware harvest rule is checked before the configured block matcher.</p>
     */
    public static void onCropHarvested(class_3222 player, class_2680 state,
                                       class_2680 stateBelow) {
        // Unharvestable states return before any lookup, so no task is advanced or state marked.
        if (!HarvestCropRules.isHarvestable(state, stateBelow)) {
            return;
        }
        // The block is read from the state that passed the harvest rule, then matched like a mined
        // block.
        class_2248 block = state.method_26204();
        class_2960 blockId = class_7923.field_41175.method_10221(block);
        advance(player, TaskType.HARVEST_CROP,
                task -> matchesBlockTarget(task.target, blockId, block), 1);
    }

    /** Advances fishing tasks whose target is the fish tag. */
    public static void onFishCaught(class_3222 player, int count) {
        // Only fishing tasks whose target is exactly that tag string advance; a fishing task with
        // any other target never progresses through this path.
        advance(player, TaskType.FISHING,
                task -> "#minecraft:fishes".equals(task.target), count);
    }

    /** Advances biome-exploration tasks using the biome registry id. */
    public static void onBiomeVisited(class_3222 player, class_2960 biomeId) {
        // Biome targets are compared as exact strings against the full id; tags are not supported
        // here.
        advance(player, TaskType.EXPLORE_BIOME, task -> task.target.equals(biomeId.toString()), 1);
    }

    /** Advances villager-trade tasks. */
    public static void onVillagerTrade(class_3222 player, int count) {
        // Only trade tasks targeting the literal any are advanced; count lets one call add several
        // trades.
        advance(player, TaskType.VILLAGER_TRADE, task -> "any".equals(task.target), count);
    }

    /** Advances experimental item-collection tasks using item registry ids. */
    public static void onItemCollected(class_3222 player, class_1792 item, int count) {
        // Item ids come from the item registry so exact-id targets compare against the namespaced
        // id string.
        class_2960 itemId = class_7923.field_41178.method_10221(item);
        advance(player, TaskType.COLLECT_ITEM,
                task -> matchesItemTarget(task.target, itemId, item), count);
    }

    /** Advances experimental item-craft tasks using item registry ids. */
    public static void onItemCrafted(class_3222 player, class_1792 item, int count) {
        // Same matching as collection, only feeding CRAFT_ITEM tasks.
        class_2960 itemId = class_7923.field_41178.method_10221(item);
        advance(player, TaskType.CRAFT_ITEM,
                task -> matchesItemTarget(task.target, itemId, item), count);
    }

    /**
     * Adds progress to matching current tasks and notifies on completion or at 25% milestones.
     */
    private static void advance(class_3222 player, TaskType type,
                                Predicate<TaskDefinition> targetMatcher, int amount) {
        BountyConfig config = DailyBountyMod.getConfig();
        BountyStateManager state = BountyStateManager.get(player.method_5682());
        // Progress hooks load or create the entry, so an event for a player without saved state
        // creates one.
        PlayerBountyData data = state.getOrCreatePlayer(player, config);
        boolean changed = false;

        // Both periods are scanned, so one event can advance a daily and a weekly task at the same
        // time.
        for (TaskDefinition task : currentTasks(config, data)) {
            if (task.type != type || !targetMatcher.test(task)) {
                continue;
            }
            TaskProgress progress = data.findProgress(task.id);
            // Completed tasks are skipped, so extra events after completion add nothing.
            if (progress == null || progress.isCompleted()) {
                continue;
            }

            boolean justCompleted = progress.add(amount, task.amount);
            // Set even when the milestone notice is not sent, because progress itself changed.
            changed = true;
            if (justCompleted) {
                progress.setLastNotifiedMilestone(100);
                data.markClaimableReminder(System.currentTimeMillis());
                notifyTaskCompleted(player, task);
            } else {
                notifyMilestone(player, task, progress);
            }
        }
        // When no task matched, the state is not marked and nothing will be written.
        if (changed) {
            // Mark the state dirty instead of saving immediately.
            state.method_80();
        }
    }

    /**
     * Loads or creates the player's persisted bounty state.
     *
     * @param player logged-in player
     * @param config loaded task configuration
     * @return mutable player data owned by the server-wide state
     */
    private static PlayerBountyData playerData(class_3222 player, BountyConfig config) {
        // Shared loader for the read-only views; claim, submit and the other writers call
        // getOrCreatePlayer themselves because they also need the state object to save.
        return BountyStateManager.get(player.method_5682()).getOrCreatePlayer(player, config);
    }

    /**
     * Returns the player's current daily and weekly assignment, daily tasks first.
     */
    private static List<TaskDefinition> currentTasks(BountyConfig config, PlayerBountyData data) {
        // Builds a new list each time, so the combined result never shares storage with the
        // configuration lists that fixed mode returns directly.
        List<TaskDefinition> tasks = new ArrayList<>();
        tasks.addAll(currentDailyTasks(config, data));
        tasks.addAll(currentWeeklyTasks(config, data));
        return tasks;
    }

    /**
     * Returns the player's current daily assignment.
     *
     * <p>Fixed mode uses the configured daily list. Pool mode resolves the player's
     * saved task id selection against the daily candidate pool.</p>
     *
     * @param config current configuration
     * @param data player state containing optional pool selections
     * @return current daily tasks
     */
    public static List<TaskDefinition> currentDailyTasks(BountyConfig config,
                                                         PlayerBountyData data) {
        if (!config.isPoolMode()) {
            // Fixed mode returns the configured list itself with no copy; callers in this class
            // either only read it or copy it before adding.
            return config.getDailyCandidates();
        }
        // Pool mode keeps the player's saved order and drops ids that no longer match a daily
        // candidate.
        return resolveSelected(data.getSelectedDailyTaskIds(), config.getDailyCandidates());
    }

    /**
     * Returns the player's current weekly assignment.
     *
     * <p>Fixed mode uses the configured weekly list. Pool mode resolves the player's
     * saved task id selection against the weekly candidate pool.</p>
     *
     * @param config current configuration
     * @param data player state containing optional pool selections
     * @return current weekly tasks
     */
    public static List<TaskDefinition> currentWeeklyTasks(BountyConfig config,
                                                          PlayerBountyData data) {
        if (!config.isPoolMode()) {
            return config.getWeeklyCandidates();
        }
        return resolveSelected(data.getSelectedWeeklyTaskIds(), config.getWeeklyCandidates());
    }

    /** Resolves persisted ids against known candidates; removed ids are ignored safely. */
    private static List<TaskDefinition> resolveSelected(List<String> selectedIds,
                                                        List<TaskDefinition> candidates) {
        // Index candidates by id; if two candidates share an id, the later one replaces the
        // earlier in the map.
        Map<String, TaskDefinition> byId = new LinkedHashMap<>();
        for (TaskDefinition candidate : candidates) {
            byId.put(candidate.id, candidate);
        }
        List<TaskDefinition> result = new ArrayList<>();
        // Output follows selectedIds, not candidate order; an id listed twice in the selection
        // yields the same task twice.
        for (String selectedId : selectedIds) {
            TaskDefinition task = byId.get(selectedId);
            if (task != null) {
                result.add(task);
            }
        }
        return result;
    }

    /**
     * Finds a task by its stable id or returns {@code null} for unknown input.
     *
     * @param tasks tasks to search
     * @param taskId stable id typed by the player
     * @return the matching definition, or {@code null}
     */
    private static TaskDefinition findById(List<TaskDefinition> tasks, String taskId) {
        // Linear, case-sensitive exact match; the first task with the id wins, and a null taskId
        // matches nothing, so null is returned.
        for (TaskDefinition task : tasks) {
            if (task.id.equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Creates an indented detailed information line with a stable gray style.
     *
     * @param content text after the fixed indentation
     * @return styled component ready for system chat
     */
    private static class_2561 detailLine(String content) {
        // Two-space indent plus one shared style, used for the detail lines in the info, stats,
        // rank, notify and history views.
        return class_2561.method_43470("  " + content).method_27692(class_124.field_1080);
    }

    /** Resolves a submit-item target to an item, without guessing invalid ids. */
    private static class_1792 resolveSubmitItem(TaskDefinition task) {
        // A null parse result or an id absent from the item registry both yield null, which
        // callers report as an invalid target instead of substituting another item.
        class_2960 id = class_2960.method_12829(task.target);
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            return null;
        }
        return class_7923.field_41178.method_10223(id);
    }

    private static void showBoardSection(class_3222 player, String heading, String summaryLabel,
                                         List<TaskDefinition> tasks, PlayerBountyData data) {
        // The heading is styled with two formatting constants applied together.
        player.method_7353(class_2561.method_43470("[" + heading + "]").method_27695(
                class_124.field_1065, class_124.field_1067), false);
        int completed = 0;
        int claimable = 0;
        for (TaskDefinition task : tasks) {
            TaskProgress progress = data.findProgress(task.id);
            // A claimed task is still completed, so it counts toward completed but not claimable.
            if (progress != null && progress.isCompleted()) {
                completed++;
                if (!progress.isClaimed()) {
                    claimable++;
                }
            }
        }
        // The summary line is printed even for an empty list, showing 0/0 before the empty-list
        // notice.
        player.method_7353(class_2561.method_43470("  " + summaryLabel
                        + "：完成 " + completed + "/" + tasks.size()
                        + "，可领取 " + claimable)
                .method_27692(class_124.field_1054), false);
        // Returns after the notice so no task lines follow.
        if (tasks.isEmpty()) {
            player.method_7353(class_2561.method_43470("  当前没有可显示的任务。")
                    .method_27692(class_124.field_1080), false);
            return;
        }
        for (TaskDefinition task : tasks) {
            // Each line reads progress from the data, so a task without a record shows 0 and in
            // progress.
            player.method_7353(boardTaskLine(task, data.findProgress(task.id)), false);
        }
    }

    private static class_2561 boardTaskLine(TaskDefinition task, TaskProgress progress) {
        // Null progress means zero progress and neither completed nor claimed.
        int current = progress == null ? 0 : progress.getProgress();
        boolean completed = progress != null && progress.isCompleted();
        boolean claimed = progress != null && progress.isClaimed();
        // Same precedence as showInfo: claimed, then claimable, then in progress; the color
        // follows the same choice.
        String state = claimed ? "已领取" : completed ? "可领取" : "进行中";
        class_124 color = claimed ? class_124.field_1063
                : completed ? class_124.field_1060 : class_124.field_1068;

        // Line parts in order are status, category, title with progress, then a details button
        // running the info command.
        class_5250 line = class_2561.method_43470("  [" + state + "]").method_27692(color)
                .method_10852(class_2561.method_43470("[" + categoryOf(task).displayName() + "] ")
                        .method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470(task.title + " " + current + "/" + task.amount + " ")
                        .method_27692(color))
                .method_10852(commandButton("[详情]", "/bounty info " + task.id,
                        "点击查看任务详情", class_124.field_1075));
        // The claim button appears only for completed, unclaimed tasks, matching what
        // claimInternal accepts.
        if (completed && !claimed) {
            line.method_10852(class_2561.method_43470(" ")).method_10852(commandButton("[领取]",
                    "/bounty claim " + task.id, "点击领取该任务奖励", class_124.field_1060));
        }
        return line;
    }

    private static class_5250 commandButton(String label, String command,
                                            String hoverText, class_124 color) {
        // The label carries a color, a boolean style flag, a click event with the command, hover
        // text showing the hint and the command on a new line, and the command again as an
        // insertion value.
        return class_2561.method_43470(label).method_27694(style -> style
                .method_10977(color)
                .method_30938(true)
                .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                        class_2561.method_43470(hoverText + "\n" + command)))
                .method_10975(command));
    }

    /**
     * Converts an internal task-type constant to stable display metadata.
     *
     * @param type internal task type
     * @return snake-case display name
     */
    private static String taskTypeName(TaskType type) {
        // The switch expression has no default, so adding a TaskType constant without a case here
        // fails to compile.
        return switch (type) {
            case KILL_ENTITY -> "kill_entity";
            case MINE_BLOCK -> "mine_block";
            case HARVEST_CROP -> "harvest_crop";
            case SUBMIT_ITEM -> "submit_item";
            case FISHING -> "fishing";
            case EXPLORE_BIOME -> "explore_biome";
            case VILLAGER_TRADE -> "villager_trade";
            case COLLECT_ITEM -> "collect_item（experimental）";
            case CRAFT_ITEM -> "craft_item（experimental）";
        };
    }

    /** Reads the optional category, using the shared inferred fallback. */
    private static TaskCategory categoryOf(TaskDefinition task) {
        // A configured category takes priority; only a null category falls back to the value
        // inferred from the task type.
        return task.category == null ? TaskCategory.infer(task.type) : task.category;
    }

    /** Formats aggregated batch rewards in insertion order. */
    private static String formatRewardSummary(Map<String, Long> itemTotals, long xpTotal) {
        List<String> parts = new ArrayList<>();
        // Items keep the insertion order of the map, followed by one combined experience entry
        // when the total is above zero.
        itemTotals.forEach((item, count) -> parts.add(item + " x" + count));
        if (xpTotal > 0L) {
            parts.add("经验值 x" + xpTotal);
        }
        // Returns the none marker when there are no items and no experience.
        return parts.isEmpty() ? "无" : String.join("，", parts);
    }

    /** Formats a batch submission summary in insertion order. */
    private static String formatItemSummary(Map<String, Long> itemTotals) {
        List<String> parts = new ArrayList<>();
        itemTotals.forEach((item, count) -> parts.add(item + " x" + count));
        // Unlike formatRewardSummary there is no empty marker; submitAll calls this only when the
        // map is non-empty.
        return String.join("，", parts);
    }

    /** Converts granted reward descriptions into a compact single-line history value. */
    private static String historyRewardSummary(List<String> descriptions) {
        // Null or empty input becomes the no-reward marker rather than an empty string.
        if (descriptions == null || descriptions.isEmpty()) {
            return "无奖励";
        }
        List<String> parts = new ArrayList<>();
        for (String description : descriptions) {
            // Null or blank descriptions are dropped; if all are dropped, the no-reward marker is
            // returned.
            if (description == null || description.isBlank()) {
                continue;
            }
            // A description starting with the experience prefix is shortened, for example the
            // prefix followed by 30 becomes XP 30.
            if (description.startsWith("经验值 x")) {
                parts.add("XP " + description.substring("经验值 x".length()));
            } else {
                // Every occurrence of space-x becomes a multiplication sign, so a description such
                // as minecraft:bread x3 becomes minecraft:bread×3.
                parts.add(description.replace(" x", "×"));
            }
        }
        return parts.isEmpty() ? "无奖励" : String.join("，", parts);
    }

    /** Formats a persisted epoch timestamp in the server's local timezone. */
    public static String formatHistoryTime(long timestampMillis) {
        // Any runtime exception from conversion or formatting makes the method return the raw
        // millisecond value as text.
        try {
            Instant instant = Instant.ofEpochMilli(timestampMillis);
            return HISTORY_TIME_FORMAT.format(
                    instant.atZone(ZoneId.systemDefault()));
        } catch (RuntimeException exception) {
            return Long.toString(timestampMillis);
        }
    }

    public static String historyPeriodName(String period) {
        // Unknown period strings map to an unknown-period label; a null period throws
        // NullPointerException because switching on a null String does.
        return switch (period) {
            case "daily" -> "每日";
            case "weekly" -> "每周";
            default -> "未知周期";
        };
    }

    public static String historyTaskTitle(ClaimHistoryEntry entry) {
        // Falls back from a blank title to the task id, and from a blank id to an unknown-task
        // label.
        if (!entry.taskTitle().isBlank()) {
            return entry.taskTitle();
        }
        return entry.taskId().isBlank() ? "未知任务" : entry.taskId();
    }

    private static String safeHistoryReward(String rewardSummary) {
        // Null and blank summaries both show the no-reward marker.
        return rewardSummary == null || rewardSummary.isBlank()
                ? "无奖励"
                : rewardSummary;
    }

    /** Returns the fixed-order category with the highest completion count. */
    public static String mostCompletedCategory(Map<String, Long> counts) {
        // Only counts strictly above the current best replace it, so ties keep the earlier key;
        // with counts of 4 for the first and third keys, the first wins.
        String best = null;
        long bestCount = 0L;
        for (String category : ReputationService.CATEGORY_KEYS) {
            long count = counts.getOrDefault(category, 0L);
            if (count > bestCount) {
                best = category;
                bestCount = count;
            }
        }
        // When every count is 0 or missing, best stays null and the no-data marker is returned.
        return best == null
                ? "暂无"
                : ReputationService.categoryName(best) + " " + bestCount;
    }

    /** Summarizes only the resolved current period's completion and claim state. */
    private static String periodProgressSummary(List<TaskDefinition> tasks, PlayerBountyData data) {
        int completed = 0;
        int claimable = 0;
        int claimed = 0;
        for (TaskDefinition task : tasks) {
            TaskProgress progress = data.findProgress(task.id);
            // Unfinished or record-less tasks count only toward the total shown after the slash.
            if (progress == null || !progress.isCompleted()) {
                continue;
            }
            completed++;
            if (progress.isClaimed()) {
                claimed++;
            } else {
                claimable++;
            }
        }
        // completed always equals claimable plus claimed, since each completed task falls into
        // exactly one of the two.
        return "完成 " + completed + "/" + tasks.size()
                + "，可领取 " + claimable
                + "，已领取 " + claimed;
    }

    private static int completedCount(List<TaskDefinition> tasks, PlayerBountyData data) {
        int completed = 0;
        for (TaskDefinition task : tasks) {
            TaskProgress progress = data.findProgress(task.id);
            // Claimed tasks are included because they are also completed.
            if (progress != null && progress.isCompleted()) {
                completed++;
            }
        }
        return completed;
    }

    private static int claimableCount(List<TaskDefinition> tasks, PlayerBountyData data) {
        int claimable = 0;
        for (TaskDefinition task : tasks) {
            TaskProgress progress = data.findProgress(task.id);
            // Counts only tasks that are completed but not yet claimed.
            if (progress != null && progress.isCompleted() && !progress.isClaimed()) {
                claimable++;
            }
        }
        return claimable;
    }

    /** Last known player name, with a short UUID prefix only as a final fallback. */
    private static String leaderboardName(PlayerBountyData data) {
        // A stored, non-blank name is preferred; otherwise the first eight characters of the UUID
        // string are used.
        String name = data.getLastKnownPlayerName();
        if (name != null && !name.isBlank()) {
            return name;
        }
        String uuid = data.getPlayerId().toString();
        // Math.min guards the substring, although a standard UUID string is always longer than
        // eight characters.
        return uuid.substring(0, Math.min(8, uuid.length()));
    }

    /**
     * Sends an immediate completion notice; the reward still has to be claimed explicitly.
     */
    private static void notifyTaskCompleted(class_3222 player, TaskDefinition task) {
        // Only announces completion; progress and claim state are not touched here.
        player.method_7353(TextUtil.taskCompleted(task.title, task.id), false);
    }

    /**
     * Sends intermediate milestone notices to the player's chat.
     */
    private static void notifyMilestone(class_3222 player, TaskDefinition task,
                                        TaskProgress progress) {
        // Multiplies as long so a large progress value cannot overflow int; for example progress
        // 23 of 40 gives 2300 / 40 = 57 percent.
        int percent = (int) (progress.getProgress() * 100L / task.amount);
        // Rounds down to a multiple of 25, so 57 percent becomes 50 and 24 percent becomes 0,
        // which is not announced.
        int milestone = percent / 25 * 25;
        // Crossing several thresholds at once announces exactly the highest new boundary,
        // never 100%, and never an already-announced lower boundary.
        if (milestone >= 25 && milestone < 100
                && milestone > progress.getLastNotifiedMilestone()) {
            // The stored milestone rises before the message is sent, so the same boundary is never
            // announced twice for this task.
            progress.setLastNotifiedMilestone(milestone);
            player.method_7353(TextUtil.info(task.title + "：" + progress.getProgress()
                    + "/" + task.amount + " (" + milestone + "%)"), false);
        }
    }

    /** Supports exact entity ids plus the predefined hostile selector and entity tags. */
    private static boolean matchesEntityTarget(String configuredTarget, class_2960 actualId,
                                               class_1309 entity) {
        // Targets without a leading hash are compared as exact id strings.
        if (!configuredTarget.startsWith("#")) {
            return configuredTarget.equals(actualId.toString());
        }
        String tagId = configuredTarget.substring(1);
        // This selector is answered by an instanceof check on the entity instead of a tag lookup.
        if ("minecraft:hostile".equals(tagId)) {
            return entity instanceof class_1588;
        }
        // Any other hash target is treated as an entity-type tag id, with the hash removed, and
        // checked against the entity type's registry entry.
        class_6862<class_1299<?>> tag = class_6862.method_40092(
                class_7924.field_41266, class_2960.method_60654(tagId));
        return class_7923.field_41177.method_47983(entity.method_5864()).method_40220(tag);
    }

    /** Supports exact block ids and custom block-tag selectors. */
    private static boolean matchesBlockTarget(String configuredTarget, class_2960 actualId,
                                              class_2248 block) {
        // Exact block ids are compared as strings; only hash-prefixed targets go through the tag
        // path.
        if (!configuredTarget.startsWith("#")) {
            return configuredTarget.equals(actualId.toString());
        }
        // The tag id is the target without its hash, checked against the block's registry entry.
        class_6862<class_2248> tag = class_6862.method_40092(
                class_7924.field_41254, class_2960.method_60654(configuredTarget.substring(1)));
        return class_7923.field_41175.method_47983(block).method_40220(tag);
    }

    /** Supports exact item ids and item-tag selectors. */
    private static boolean matchesItemTarget(String configuredTarget, class_2960 actualId,
                                             class_1792 item) {
        // Exact item ids are compared as strings, as for blocks and entities.
        if (!configuredTarget.startsWith("#")) {
            return configuredTarget.equals(actualId.toString());
        }
        // Item tags are looked up the same way as block tags, through the item registry entry.
        class_6862<class_1792> tag = class_6862.method_40092(
                class_7924.field_41197, class_2960.method_60654(configuredTarget.substring(1)));
        return class_7923.field_41178.method_47983(item).method_40220(tag);
    }

    private static void showSection(class_3222 player, String period,
                                    List<TaskDefinition> tasks, PlayerBountyData data) {
        for (TaskDefinition task : tasks) {
            TaskProgress progress = data.findProgress(task.id);
            // Missing progress shows as 0 and unclaimed.
            int current = progress == null ? 0 : progress.getProgress();
            boolean claimed = progress != null && progress.isClaimed();
            player.method_7353(TextUtil.taskLine(period, task.title, task.id,
                    current, task.amount, claimed), false);
            // Submission is the only task that requires explicit physical item removal.
            if (task.type == TaskType.SUBMIT_ITEM && current < task.amount && !claimed) {
                // The hint line shows the configured target and the submit command with this
                // task's id.
                player.method_7353(class_2561.method_43470("    目标 " + task.target
                                + "；输入 /bounty submit " + task.id + " 提交物品。")
                        .method_27692(class_124.field_1063), false);
            }
        }
        // The empty notice is printed after the loop, so it appears only when the loop printed no
        // task lines.
        if (tasks.isEmpty()) {
            player.method_7353(TextUtil.info(period + "任务列表为空。"), false);
        }
    }

    /**
     * Immutable result of one reward attempt.
     */
    private record ClaimOutcome(boolean success, List<RewardDefinition> rewards,
                                long reputationAwarded) {
        /**
         * A failure carries an empty list and 0 reputation, so no caller has to handle null
         * rewards.
         */
        private static ClaimOutcome failure() {
            return new ClaimOutcome(false, List.of(), 0L);
        }
    }

    /** Compact current-period completion and claim status. */
    public record BountySummary(
            int dailyCompleted,
            int dailyTotal,
            int weeklyCompleted,
            int weeklyTotal,
            int claimable) {
    }
}
