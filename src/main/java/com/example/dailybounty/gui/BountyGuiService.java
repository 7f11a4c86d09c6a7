/*
 * Builds the per-player bounty view on the server and delivers it in two ways. open sends a
 * BountyGuiSnapshot payload for the client panel to render. openLegacy opens a 54-slot chest whose
 * slots show the same snapshot's daily tasks, then its weekly tasks. snapshot gathers the player's
 * data, summary, reputation rank, up to twenty history entries and one entry per current task with
 * progress, status and resolved reward text. In the chest, clicking a claimable task claims it
 * through TaskService and rebuilds every slot from a fresh snapshot.
 */
package com.example.dailybounty.gui;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.config.RewardDefinition;
import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.data.ClaimHistoryEntry;
import com.example.dailybounty.data.PlayerBountyData;
import com.example.dailybounty.data.TaskProgress;
import com.example.dailybounty.editor.BountyEditorSnapshotBuilder;
import com.example.dailybounty.network.BountyGuiNetworking;
import com.example.dailybounty.reputation.ReputationService;
import com.example.dailybounty.task.TaskService;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Opens the bounty panel (client screen fed by a snapshot) and the legacy chest menu. */
public final class BountyGuiService {
    /**
     * Maximum number of history lines sent, taken in the order getClaimHistory returns them.
     */
    private static final int HISTORY_LIMIT = 20;

    private BountyGuiService() {
    }

    public static void open(class_3222 player) {
        // Sends only data; the client receiver decides whether to open a new panel or refresh an
        // open one.
        ServerPlayNetworking.send(player, new BountyGuiNetworking.GuiDataPayload(snapshot(player)));
    }

    public static void openLegacy(class_3222 player) {
        // The menu factory ignores its inventory and user arguments and builds the menu for the
        // captured player.
        player.method_17355(new class_747((syncId, inventory, user) -> new LegacyMenu(syncId, player),
                class_2561.method_43470("每日悬赏")));
    }

    private static BountyGuiSnapshot snapshot(class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        // Uses getOrCreatePlayer, so opening the GUI can create the player's record from the
        // current config.
        PlayerBountyData data = BountyStateManager.get(player.method_5682()).getOrCreatePlayer(player, config);
        TaskService.BountySummary summary = TaskService.bountySummary(config, data);
        long reputation = data.getReputationTotal();
        ReputationService.RankInfo rank = ReputationService.rankFor(reputation);
        List<BountyGuiSnapshot.HistoryEntry> history = new ArrayList<>();
        for (ClaimHistoryEntry entry : data.getClaimHistory()) {
            // With 35 stored entries, only the first 20 are sent.
            if (history.size() >= HISTORY_LIMIT) {
                break;
            }
            history.add(new BountyGuiSnapshot.HistoryEntry(TaskService.formatHistoryTime(entry.timestampMillis()),
                    TaskService.historyTaskTitle(entry),
                    TaskService.historyPeriodName(entry.period()), ReputationService.categoryName(entry.category()),
                    entry.reputationGained(), entry.rewardSummary()));
        }
        return new BountyGuiSnapshot(
                entries(config, data, TaskService.currentDailyTasks(config, data), false),
                entries(config, data, TaskService.currentWeeklyTasks(config, data), true),
                summary.dailyCompleted(), summary.dailyTotal(), summary.weeklyCompleted(), summary.weeklyTotal(),
                summary.claimable(), rank.title(), reputation, rank.isHighest(),
                rank.nextTitle(), rank.remaining(reputation),
                data.getTotalCompleted(), data.getDailyCompletedTotal(), data.getWeeklyCompletedTotal(),
                data.getChallengeCompletedTotal(), TaskService.mostCompletedCategory(data.getCategoryCompletionCounts()),
                history, data.isBountyNotifyEnabled(), config.getRewardProfile());
    }

    private static List<BountyGuiSnapshot.TaskEntry> entries(BountyConfig config, PlayerBountyData data,
                                                             List<TaskDefinition> tasks, boolean weekly) {
        List<BountyGuiSnapshot.TaskEntry> entries = new ArrayList<>();
        for (TaskDefinition task : tasks) {
            TaskProgress progress = data.findProgress(task.id);
            String typeKey = BountyEditorSnapshotBuilder.typeName(task.type);
            String categoryKey = ReputationService.categoryKey(task);
            boolean direct = task.rewards != null && !task.rewards.isEmpty();
            // A missing progress record shows as 0 and not completed or claimed. The reward source
            // is "direct" when the task lists its own rewards or names no pool (null or blank);
            // otherwise it is the pool name.
            entries.add(new BountyGuiSnapshot.TaskEntry(task.id, task.title,
                    task.description,
                    weekly ? "weekly" : "daily", typeKey, typeName(typeKey), categoryKey,
                    ReputationService.categoryName(categoryKey), task.target,
                    progress == null ? 0 : progress.getProgress(), task.amount,
                    progress != null && progress.isCompleted(), progress != null && progress.isClaimed(),
                    rewardSummary(config.resolveRewards(task)),
                    direct || task.rewardPool == null || task.rewardPool.isBlank() ? "direct" : task.rewardPool,
                    ReputationService.reputationFor(task, weekly)));
        }
        return entries;
    }

    private static String rewardSummary(List<RewardDefinition> rewards) {
        List<String> parts = new ArrayList<>();
        for (RewardDefinition reward : rewards) {
            // Item rewards read as "id xcount", and any other type is shown as experience with its
            // amount. For example, "minecraft:bread x3" and "经验值 x30" are joined with a full-width
            // comma.
            parts.add(reward.type == RewardDefinition.RewardType.ITEM
                    ? reward.item + " x" + reward.count
                    : "经验值 x" + reward.amount);
        }
        return String.join("，", parts);
    }

    private static String typeName(String typeKey) {
        // An unknown key is shown as the key itself.
        return switch (typeKey) {
            case "kill_entity" -> "击杀生物";
            case "mine_block" -> "挖掘方块";
            case "harvest_crop" -> "收获作物";
            case "submit_item" -> "上交物品";
            case "fishing" -> "钓鱼";
            case "explore_biome" -> "探索群系";
            case "villager_trade" -> "村民交易";
            case "collect_item" -> "收集物品";
            case "craft_item" -> "合成物品";
            default -> typeKey;
        };
    }

    /** The legacy 6-row chest: one item per current task; nothing can be taken out. */
    private static final class LegacyMenu extends class_1707 {
        private final class_3222 player;
        /**
         * Index i of this list is chest slot i, which the click handler relies on to find the
         * clicked task.
         */
        private final List<BountyGuiSnapshot.TaskEntry> tasks = new ArrayList<>();

        private LegacyMenu(int syncId, class_3222 player) {
            // 54 slots in 6 rows backed by a container that only this menu fills.
            super(class_3917.field_17327, syncId, player.method_31548(), new class_1277(54), 6);
            this.player = player;
            fill();
        }

        private void fill() {
            BountyGuiSnapshot snapshot = snapshot(player);
            // Cleared and refilled together with the slots so the list and slot order stay aligned
            // after a claim.
            tasks.clear();
            tasks.addAll(snapshot.dailyTasks());
            tasks.addAll(snapshot.weeklyTasks());
            class_1263 inventory = method_7629();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                // Slots past the last task get the empty stack; tasks past the 54th get no slot.
                inventory.method_5447(slot, slot < tasks.size() ? taskStack(tasks.get(slot)) : class_1799.field_8037);
            }
        }

        private static class_1799 taskStack(BountyGuiSnapshot.TaskEntry task) {
            // Icon by status: claimed gives a book, claimable an emerald, anything else paper. The
            // title colour is chosen in the same order.
            String itemId = task.claimed() ? "minecraft:book" : task.claimable() ? "minecraft:emerald" : "minecraft:paper";
            class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(itemId)));
            class_124 color = task.claimed() ? class_124.field_1080 : task.claimable() ? class_124.field_1060 : class_124.field_1054;
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(task.title()).method_27692(color));
            List<class_2561> lore = new ArrayList<>();
            lore.add(class_2561.method_43470(TaskService.historyPeriodName(task.period()) + " | 分类：" + task.category()));
            lore.add(class_2561.method_43470("进度：" + task.current() + "/" + task.amount()));
            lore.add(class_2561.method_43470("状态：" + task.status()));
            lore.add(class_2561.method_43470("奖励：" + (task.rewardSummary().isBlank() ? "无奖励" : task.rewardSummary())));
            if (task.claimable()) {
                lore.add(class_2561.method_43470("点击领取奖励").method_27692(class_124.field_1060));
            }
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
            return stack;
        }

        /**
         * Handles every click in this menu without calling the parent method, so no stack is
         * moved. A click on a claimable task's slot claims it and rebuilds the chest; any other
         * click does nothing.
         */
        @Override
        public void method_7593(int slot, int button, class_1713 actionType, class_1657 clicker) {
            // Negative slots and indexes past the task list are ignored.
            if (slot >= 0 && slot < tasks.size() && tasks.get(slot).claimable()) {
                TaskService.claim(player, tasks.get(slot).id());
                fill();
            }
        }
    }
}
