/*
 * Drives the /bounty commands end to end through games started by StandInGame.start on one shared
 * temporary directory. Results are checked through chat lines, inventory stacks and the stored
 * PlayerBountyData. run clears a player's chat first, so each check sees only that command's
 * replies. The last two tests call TaskProgress and ReputationService directly to pin completion,
 * capping, reconciling, reputation defaults and the rank ladder.
 */
package com.example.dailybounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.data.ClaimHistoryEntry;
import com.example.dailybounty.data.PlayerBountyData;
import com.example.dailybounty.data.TaskProgress;
import com.example.dailybounty.reputation.ReputationService;
import com.example.dailybounty.task.TaskCategory;
import com.example.dailybounty.task.TaskType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInGame;

/** The /bounty commands (claim, submit, history, reset, read-outs) and the player data behind them. */
class BountyCommandsTest {
    /**
     * Static, so the one config written by writeConfig serves every test, and the restart test's
     * second game finds what the first game saved.
     */
    @TempDir
    static Path dir;

    /** A legacy config: daily kill and submit tasks, a weekly mining task, known rewards. */
    private static final String TASKS = """
            {"daily": [
              {"id": "kill_zombie", "title": "击杀僵尸", "description": "d", "type": "kill_entity",
               "target": "minecraft:zombie", "amount": 2,
               "rewards": [{"type": "item", "item": "minecraft:ender_pearl", "count": 20}, {"type": "xp", "amount": 30}]},
              {"id": "give_wheat", "title": "上交小麦", "description": "d", "type": "submit_item",
               "target": "minecraft:wheat", "amount": 10, "rewards": [{"type": "xp", "amount": 5}]}],
             "weekly": [
              {"id": "mine_coal", "title": "挖煤", "description": "d", "type": "mine_block",
               "target": "minecraft:coal_ore", "amount": 3, "rewards": [{"type": "item", "item": "minecraft:diamond", "count": 1}]}]}
            """;

    @BeforeAll
    static void writeConfig() throws Exception {
        // The config is written to config/daily_bounty/tasks.json under the temporary directory
        // before any game starts.
        Path config = Files.createDirectories(dir.resolve("config/daily_bounty"));
        Files.writeString(config.resolve("tasks.json"), TASKS);
    }

    private static PlayerBountyData data(StandInGame game, class_3222 player) {
        return BountyStateManager.get(game.server()).getPlayer(player.method_5667());
    }

    /**
     * Returns the sizes of matching stacks in slot order, matching the item path without its
     * namespace, so split stacks can be checked one by one.
     */
    private static List<Integer> stacks(class_3222 player, String itemPath) {
        class_1661 inventory = player.method_31548();
        List<Integer> sizes = new ArrayList<>();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960() && class_7923.field_41178.method_10221(stack.method_7909()).method_12832().equals(itemPath)) {
                sizes.add(stack.method_7947());
            }
        }
        return sizes;
    }

    private static int wheat(class_3222 player) {
        return stacks(player, "wheat").stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * The chat is cleared before the command, so the returned lines are only this command's
     * replies.
     */
    private static List<String> run(StandInGame game, class_3222 player, String command) {
        game.clearChat(player);
        game.command(player, command);
        return game.chat(player);
    }

    @Test
    void claimGrantsStackedItemsXpReputationAndHistory() {
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 alice = game.join("Alice", false, false);
            // With no kills yet the claim is refused and reports progress 0/2.
            assertTrue(run(game, alice, "/bounty claim kill_zombie").contains("该任务尚未完成，当前进度：0/2。"));

            game.kill(alice, "minecraft:zombie");
            game.kill(alice, "minecraft:zombie");
            List<String> chat = run(game, alice, "/bounty claim kill_zombie");
            assertTrue(chat.contains("已领取「击杀僵尸」奖励：minecraft:ender_pearl x20，经验值 x30；声望 +10，当前声望 10。"), chat::toString);
            // The 20 ender pearls fill one stack of 16 and put the remaining 4 in the next slot.
            assertEquals(List.of(16, 4), stacks(alice, "ender_pearl"));
            assertEquals(30, alice.field_7495);

            PlayerBountyData data = data(game, alice);
            // A daily claim is worth 10 reputation, and it is recorded once in the history with
            // mode claim.
            assertEquals(10, data.getReputationTotal());
            ClaimHistoryEntry entry = data.getClaimHistory().getFirst();
            assertEquals(List.of("kill_zombie", "daily", "kill_entity", "combat", "claim", 10), List.of(entry.taskId(),
                    entry.period(), entry.taskType(), entry.category(), entry.claimMode(), entry.reputationGained()));

            // A second claim is refused, and the inventory and history stay unchanged.
            assertTrue(run(game, alice, "/bounty claim kill_zombie").contains("该任务奖励已经领取过。"));
            assertEquals(List.of(16, 4), stacks(alice, "ender_pearl"));
            assertEquals(1, data.getClaimHistory().size());
        }
    }

    @Test
    void submitTakesItemsAndRaisesProgressWithItsErrors() {
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 bob = game.join("Bob", false, false);
            // A kill task refuses item submission; with no wheat, and then with amount 0,
            // submit_item is refused too.
            assertTrue(run(game, bob, "/bounty submit kill_zombie").contains("该任务不能提交物品：kill_zombie"));
            assertTrue(run(game, bob, "/bounty submit give_wheat").contains("背包中没有可上交的目标物品：minecraft:wheat"));
            game.give(bob, "minecraft:wheat", 70);
            assertTrue(run(game, bob, "/bounty submit give_wheat 0").contains("提交数量必须大于 0。"));

            // 70 wheat minus the 4 submitted leaves 66.
            assertTrue(run(game, bob, "/bounty submit give_wheat 4").contains("已上交 minecraft:wheat x4，「上交小麦」进度：4/10。"));
            assertEquals(66, wheat(bob));
            // Without an amount only what is still needed leaves the inventory
            run(game, bob, "/bounty submit give_wheat");
            // Only the missing 10 - 4 = 6 are taken, leaving 60.
            assertEquals(60, wheat(bob));
            assertEquals(10, data(game, bob).findProgress("give_wheat").getProgress());
            // Once the task is complete, further submissions are refused and the 60 wheat stay.
            assertTrue(run(game, bob, "/bounty submit give_wheat 3").contains("该任务已经完成，可使用 /bounty claim give_wheat 领取奖励。"));
            assertEquals(60, wheat(bob));

            class_3222 eve = game.join("Eve", false, false);
            game.give(eve, "minecraft:wheat", 5);
            List<String> all = run(game, eve, "/bounty submitall");
            // submitall takes all 5 wheat Eve has and reports that 5 of the 10 are still missing.
            assertTrue(all.contains("已提交：minecraft:wheat x5") && all.contains("缺少物品：上交小麦（minecraft:wheat，还差 5）"), all::toString);
            assertEquals(0, wheat(eve));
        }
    }

    @Test
    void historyPagesForSelfAndForAnOperator() {
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 dave = game.join("Dave", false, false);
            class_3222 carol = game.join("Carol", true, false);
            PlayerBountyData data = data(game, dave);
            // Nine history entries, each worth reputation equal to its index.
            for (int index = 1; index <= 9; index++) {
                data.addClaimHistory(new ClaimHistoryEntry(0L, "t" + index, "任务" + index, "daily", "kill_entity",
                        "combat", index, "经验值 x1", "", "claim", ""));
            }

            List<String> first = run(game, dave, "/bounty history");
            // Nine entries at eight per page make 2 pages, and the newest entry, 任务9, is listed
            // first as 1.
            assertEquals("最近领取记录 1/2", first.getFirst());
            assertTrue(first.get(1).contains("1. ") && first.get(1).contains("任务9 +9 声望"), first::toString);
            assertEquals("  下一页：/bounty history 2", first.getLast());
            // Page 3 is outside the 1 to 2 range and is refused.
            assertTrue(run(game, dave, "/bounty history 3").contains("历史页码无效，可用范围：1-2。"));

            // Operator Carol reads Dave's page 2: the header plus one line, the ninth and oldest
            // entry, 任务1.
            List<String> second = run(game, carol, "/bounty history Dave 2");
            assertEquals("Dave 的最近领取记录 2/2", second.getFirst());
            assertEquals(2, second.size());
            assertTrue(second.get(1).contains("9. ") && second.get(1).contains("[每日][战斗] 任务1 +1 声望 | 经验值 x1"), second::toString);
        }
    }

    @Test
    void operatorResetsAPlayer() {
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 erin = game.join("Erin", false, false);
            class_3222 frank = game.join("Frank", true, false);
            game.kill(erin, "minecraft:zombie");
            game.kill(erin, "minecraft:zombie");
            game.command(erin, "/bounty claim kill_zombie");
            // For a player without operator rights, resetting another player returns 0.
            assertEquals(0, game.command(erin, "/bounty reset Frank"));

            game.clearChat(erin);
            // The reset is confirmed to the operator and also announced to Erin.
            assertTrue(run(game, frank, "/bounty reset Erin").contains("已重置玩家 Erin 的全部悬赏数据。"));
            assertTrue(game.chat(erin).contains("你的全部悬赏数据已被管理员重置。"));
            PlayerBountyData data = data(game, erin);
            assertTrue(data.getReputationTotal() == 0 && data.getClaimHistory().isEmpty());
            // The kill task is back to 0 progress and unclaimed, and reputation and history are
            // cleared.
            assertEquals(0, data.findProgress("kill_zombie").getProgress());
            assertFalse(data.findProgress("kill_zombie").isClaimed());
        }
    }

    @Test
    void restartKeepsProgressClaimsAndSettings() {
        ClaimHistoryEntry claim;
        // The first game makes the claim, mines one coal ore and turns notifications off.
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 gina = game.join("Gina", false, false);
            game.kill(gina, "minecraft:zombie");
            game.kill(gina, "minecraft:zombie");
            game.command(gina, "/bounty claim kill_zombie");
            game.mine(gina, "minecraft:coal_ore");
            game.command(gina, "/bounty notify off");
            claim = data(game, gina).getClaimHistory().getFirst();
        }
        // A new game on the same directory must load everything the first one saved.
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 gina = game.join("Gina", false, false);
            List<String> list = run(game, gina, "/bounty list");
            // The kill task is still claimed at 2/2, and mining stands at 1 of 3.
            assertTrue(list.containsAll(List.of("[每日] 击杀僵尸 2/2 (kill_zombie) 已领取", "[每周] 挖煤 1/3 (mine_coal) 进行中")), list::toString);
            assertTrue(run(game, gina, "/bounty notify status").contains("悬赏提醒当前为关闭。"));
            assertEquals(10, data(game, gina).getReputationTotal());
            assertEquals(claim, data(game, gina).getClaimHistory().getFirst());
        }
    }

    @Test
    void taskViewsShowProgressStatusAndButtons() {
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 henry = game.join("Henry", false, false);
            game.kill(henry, "minecraft:zombie");
            game.kill(henry, "minecraft:zombie");
            assertTrue(run(game, henry, "/bounty").contains("可用指令："));

            List<String> list = run(game, henry, "/bounty list");
            // Keeps only the header and task lines, ignoring any other lines the list prints.
            assertEquals(List.of("当前任务：", "[每日] 击杀僵尸 2/2 (kill_zombie) 可领取",
                    "[每日] 上交小麦 0/10 (give_wheat) 进行中", "[每周] 挖煤 0/3 (mine_coal) 进行中"),
                    list.stream().filter(line -> line.startsWith("当前") || line.startsWith("[")).toList());
            assertEquals(5, run(game, henry, "/bounty daily").size());
            List<String> weekly = run(game, henry, "/bounty weekly");
            assertTrue(weekly.contains("[每周] 挖煤 0/3 (mine_coal) 进行中") && weekly.size() == 3, weekly::toString);
            // After two zombie kills, one task can be claimed and none has been claimed yet.
            assertTrue(run(game, henry, "/bounty progress").contains("汇总：可领取 1 个，已领取 0 个。"));

            List<String> info = run(game, henry, "/bounty info give_wheat");
            // give_wheat is a daily task with a submit line, +10 reputation and its single xp
            // reward.
            assertTrue(info.containsAll(List.of("任务详情：上交小麦", "  分类：上交", "  声望：+10", "  当前进度：0/10，状态：进行中",
                    "  提交指令：/bounty submit give_wheat [amount]", "    - 经验值 x5")), info::toString);
            // The weekly mine_coal task defaults to +30 reputation.
            assertTrue(run(game, henry, "/bounty info mine_coal").contains("  声望：+30"));
            assertTrue(run(game, henry, "/bounty info nope").contains("当前周期没有这个任务：nope"));

            List<String> board = run(game, henry, "/bounty board");
            // The daily count shows 1 of the 2 daily tasks done and claimable; the weekly task is
            // not done.
            assertTrue(board.containsAll(List.of("悬赏等级：见习猎人 | 声望：0", "  今日任务：完成 1/2，可领取 1",
                    "  本周任务：完成 0/1，可领取 0")), board::toString);
            List<class_2561> buttons = new ArrayList<>();
            // Collects every message part that carries a click event, in message order.
            henry.messages.forEach(message -> message.method_10855().forEach(part -> {
                if (part.method_10866().clickEvent != null) buttons.add(part);
            }));
            // Expects a detail button per task, a claim button only for the finished kill task,
            // and one claim-all button.
            assertEquals(List.of("[详情]", "[领取]", "[详情]", "[详情]", "[领取全部]"),
                    buttons.stream().map(class_2561::getString).toList());
        }
    }

    @Test
    void statsRankTopNotifyAndClaimAll() {
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 ivy = game.join("Ivy", false, false);
            class_3222 op = game.join("Jack", true, false);
            game.kill(ivy, "minecraft:zombie");
            game.kill(ivy, "minecraft:zombie");

            // claimall with a task id only prints a hint pointing to the single claim command.
            assertTrue(run(game, ivy, "/bounty claimall kill_zombie").containsAll(List.of(
                    "/bounty claimall 不需要任务 ID。", "如果要领取单个任务，请使用 /bounty claim <taskId>。")));
            List<String> claimAll = run(game, ivy, "/bounty claimall");
            // The last three lines sum up the one claimed task, its rewards and the reputation
            // gained.
            assertEquals(List.of("本次领取了 1 个任务。", "奖励汇总：minecraft:ender_pearl x20，经验值 x30",
                    "声望汇总：+10，当前声望 10。"), claimAll.subList(claimAll.size() - 3, claimAll.size()));
            assertEquals("claimall", data(game, ivy).getClaimHistory().getFirst().claimMode());
            assertTrue(run(game, ivy, "/bounty claimall").contains("目前没有可领取的任务奖励。"));

            List<String> stats = run(game, ivy, "/bounty stats");
            // 10 reputation needs another 90 to reach the next rank at 100.
            assertTrue(stats.containsAll(List.of("  等级：见习猎人，总声望：10", "  下一等级：铜牌猎人，还需 90 声望",
                    "  累计完成：1（每日 1，每周 0，挑战 0）", "  最常完成分类：战斗 1")), stats::toString);
            assertTrue(run(game, op, "/bounty stats Ivy").contains("悬赏统计：Ivy"));
            // A player without operator rights cannot read another player's stats, so the command
            // returns 0.
            assertEquals(0, game.command(ivy, "/bounty stats Jack"));
            assertTrue(run(game, ivy, "/bounty rank").containsAll(List.of("悬赏等级：见习猎人，声望 10。", "  距离「铜牌猎人」还需 90 声望。")));
            List<String> top = run(game, ivy, "/bounty top");
            assertEquals("悬赏声望排行（前 10）：", top.getFirst());
            // Matches Ivy's line at any rank position in the top list.
            assertTrue(top.stream().anyMatch(line -> line.matches("  \\d+\\. Ivy \\| 见习猎人 \\| 声望 10 \\| 完成 1")), top::toString);

            assertTrue(run(game, ivy, "/bounty notify off").contains("悬赏提醒已关闭。"));
            assertTrue(run(game, ivy, "/bounty notify").contains("悬赏提醒当前为关闭。"));
            assertTrue(run(game, ivy, "/bounty notify on").contains("悬赏提醒已开启。"));
            assertTrue(data(game, ivy).isBountyNotifyEnabled());
        }
    }

    @Test
    void taskProgressCompletesOnceCapsAndReconciles() {
        TaskProgress progress = new TaskProgress("t");
        // 3 of 5 is not yet complete, and adding 0 is ignored.
        assertFalse(progress.add(3, 5));
        assertFalse(progress.add(0, 5));
        // 3 + 9 = 12 is capped at 5, and only this call reports completion; later adds return
        // false and leave 5.
        assertTrue(progress.add(9, 5));
        assertEquals(5, progress.getProgress());
        assertFalse(progress.add(1, 5));
        assertEquals(5, progress.getProgress());

        // A lowered target of 3 caps progress at 3 and keeps the task complete.
        progress.reconcile(3);
        assertEquals(3, progress.getProgress());
        assertTrue(progress.isCompleted());
        TaskProgress partial = new TaskProgress("p");
        partial.add(4, 10);
        // 4 of 10 becomes complete when the target drops to 4, even though it was never claimed.
        partial.reconcile(4);
        assertTrue(partial.isCompleted());
        // A raised target reopens an unclaimed task, with its milestone notices to come again
        partial.setLastNotifiedMilestone(100);
        // 4 of 8 is 50 percent, so the milestone drops from 100 to 50 and the task reopens.
        partial.reconcile(8);
        assertFalse(partial.isCompleted());
        assertEquals(50, partial.getLastNotifiedMilestone());
        progress.markClaimed();
        progress.setLastNotifiedMilestone(100);
        // A claimed task stays complete, and its milestone stays 100 because lowering runs only
        // for open tasks.
        progress.reconcile(8);
        assertTrue(progress.isClaimed() && progress.isCompleted());

        // An NBT round trip keeps id, progress, both flags and the milestone.
        TaskProgress copy = TaskProgress.fromNbt(progress.toNbt());
        assertEquals(List.of("t", 3, true, true, 100), List.of(copy.getTaskId(), copy.getProgress(),
                copy.isCompleted(), copy.isClaimed(), copy.getLastNotifiedMilestone()));
    }

    @Test
    void reputationDefaultsAndRankLadder() {
        TaskDefinition kill = new TaskDefinition("k", "k", "k", TaskType.KILL_ENTITY, "minecraft:zombie", 1, "p");
        TaskDefinition challenge = new TaskDefinition("c", "c", "c", TaskType.KILL_ENTITY, "minecraft:ravager", 1, "p");
        challenge.category = TaskCategory.CHALLENGE;
        // Defaults: 10 when the flag is false, 30 when it is true, and 50 when it is true for a
        // CHALLENGE category task.
        assertEquals(List.of(10, 30, 50), List.of(ReputationService.reputationFor(kill, false),
                ReputationService.reputationFor(kill, true), ReputationService.reputationFor(challenge, true)));
        // An explicit reputation value overrides the default.
        challenge.reputation = 7;
        assertEquals(7, ReputationService.reputationFor(challenge, true));
        ReputationService.RankInfo silver = ReputationService.rankFor(300);
        // Silver at 300 needs 400 more, so gold starts at 700.
        assertEquals(List.of("银牌猎人", "金牌猎人", 400L), List.of(silver.title(), silver.nextTitle(), silver.remaining(300)));
        // 1499 is still gold, and 1500 is the highest rank.
        assertEquals("金牌猎人", ReputationService.rankFor(1499).title());
        assertTrue(ReputationService.rankFor(1500).isHighest());
    }
}
