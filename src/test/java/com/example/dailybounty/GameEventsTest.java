/*
 * Drives a fresh game world through StandInGame against a small task config written into a
 * temporary directory, then checks chat lines, task progress and inventory counts. The config
 * holds nine daily and two weekly tasks. freshGame removes the previous world folder and rewrites
 * the config before each start. The helpers read a player's progress from BountyStateManager,
 * total a player's stacks of one item, and count the chat lines that contain a fragment. The tests
 * cover the first-join manual, event-driven progress, stats from before a join, re-collected
 * items, reminders and refresh notices, and operator commands together with the editor rules.
 */
package com.example.dailybounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.data.PlayerBountyData;
import com.example.dailybounty.item.DailyBountyItems;
import com.example.dailybounty.util.InventoryUtil;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2302;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInGame;

class GameEventsTest {
    /**
     * JUnit creates one static directory for the whole class, so every test shares it, and
     * freshGame has to clear the world left there by earlier tests.
     */
    @TempDir
    static Path dir;

    /**
     * Nine tasks, one for each event kind the mod tracks here. Targets starting with '#' are tags.
     * The first test asserts this count of 9.
     */
    private static final String DAILY = String.join(",", task("zombie", "kill_entity", "minecraft:zombie", 4),
            task("hostile", "kill_entity", "#minecraft:hostile", 2), task("stone", "mine_block", "minecraft:stone", 1),
            task("logs", "mine_block", "#minecraft:logs", 2), task("wheat", "harvest_crop", "minecraft:wheat", 1),
            task("cane", "harvest_crop", "minecraft:sugar_cane", 1), task("desert", "explore_biome", "minecraft:desert", 1),
            task("diamond", "collect_item", "minecraft:diamond", 3), task("bread", "craft_item", "minecraft:bread", 2));
    /**
     * WEEKLY is appended to every config that writeConfig writes, so the weekly count stays 2 even
     * after reload.
     */
    private static final String WEEKLY = task("fish", "fishing", "#minecraft:fishes", 2) + ","
            + task("trade", "villager_trade", "any", 2);

    /**
     * Builds one task as JSON by plain concatenation with no escaping, so ids and targets must not
     * contain quotes. The title equals the id, and the task carries one xp reward of 1, e.g.
     * task("stone", "mine_block", "minecraft:stone", 1) gives {"id":"stone",...,"amount":1,...}.
     */
    private static String task(String id, String type, String target, int amount) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"description\":\"d\",\"type\":\"" + type + "\",\"target\":\""
                + target + "\",\"amount\":" + amount + ",\"rewards\":[{\"type\":\"xp\",\"amount\":1}]}";
    }

    /**
     * Overwrites the file the game loads its tasks from. A new file takes effect only at the next
     * start or after a successful /bounty reload.
     */
    private static void writeConfig(String daily) throws IOException {
        Path file = dir.resolve("config/daily_bounty/tasks.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"daily\":[" + daily + "],\"weekly\":[" + WEEKLY + "]}");
    }

    /** A fresh world with the small legacy config above. */
    private static StandInGame freshGame() throws IOException {
        if (Files.exists(dir.resolve("world"))) {
            try (Stream<Path> files = Files.walk(dir.resolve("world"))) {
                // Reverse order deletes the children before their folders. A failed File.delete
                // only returns false, so leftover files go unreported.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Restores the nine-task config, since the operator test writes a tenth task.
        writeConfig(DAILY);
        return StandInGame.start(dir);
    }

    private static PlayerBountyData data(StandInGame game, class_3222 player) {
        // Looks up saved data by whatever player.method_5667() returns.
        return BountyStateManager.get(game.server()).getPlayer(player.method_5667());
    }

    private static int progress(StandInGame game, class_3222 player, String id) {
        return data(game, player).findProgress(id).getProgress();
    }

    private static int count(class_3222 player, class_1792 item) {
        int total = 0;
        // Walks slots from 0 up to method_5439() and adds method_7947() of each slot whose stack
        // matches the item.
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot).method_31574(item)) {
                total += player.method_31548().method_5438(slot).method_7947();
            }
        }
        return total;
    }

    private static String done(String id) {
        // The exact completion notice, including the claim command for that id, so lines(chat,
        // done(id)) counts the completions of one task.
        return "悬赏任务「" + id + "」已完成！点击 /bounty claim " + id + " 领取奖励。";
    }

    private static long lines(List<String> chat, String part) {
        // Counts lines that contain part anywhere, so a short fragment also matches longer lines.
        return chat.stream().filter(line -> line.contains(part)).count();
    }

    @Test
    void modStartsFromModJsonAndFirstJoinGivesManualOnce() throws IOException {
        try (StandInGame game = freshGame()) {
            assertEquals(9, DailyBountyMod.getConfig().getDailyCandidates().size());
            class_3222 alex = game.join("Alex", false, false);
            assertEquals(1, count(alex, DailyBountyItems.BOUNTY_MANUAL));
            assertEquals(1, lines(game.chat(alex), "已启用。推荐右键使用悬赏手册"));
            // Empties every slot, so the 0 after rejoining shows that no new manual was given
            // rather than that the old one was kept.
            for (int slot = 0; slot < alex.method_31548().method_5439(); slot++) {
                alex.method_31548().method_5447(slot, class_1799.field_8037);
            }
            game.leave(alex);
            alex = game.join("Alex", false, false);
            assertEquals(0, count(alex, DailyBountyItems.BOUNTY_MANUAL));
            assertEquals(1, lines(game.chat(alex), "已启用。"));

            FabricItemGroupEntries tools = new FabricItemGroupEntries();
            // Fires the item-group modify event for class_7706.field_41060 on empty entries and
            // expects the manual among the display stacks.
            ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).invoker().modifyEntries(tools);
            assertTrue(tools.getDisplayStacks().stream().anyMatch(stack -> stack.method_31574(DailyBountyItems.BOUNTY_MANUAL)));
            assertEquals(List.of("记录每日与每周悬赏的手册", "右键打开悬赏面板", "查看任务、进度、奖励与声望",
                    "也可以输入 /bounty gui 打开", "完成悬赏后记得领取奖励"), game.tooltip("daily_bounty:bounty_manual"));
        }
    }

    @Test
    void gameHappeningsAdvanceMatchingTasksWithNotices() throws IOException {
        try (StandInGame game = freshGame()) {
            class_3222 p = game.join("Steve", false, false);
            // A pig is not in #minecraft:hostile, so the hostile task stays at 0.
            game.kill(p, "minecraft:pig");
            assertEquals(0, progress(game, p, "hostile"));
            // Each zombie also matches #minecraft:hostile, so the second kill finishes hostile.
            // The expected chat then shows only zombie lines, and no 4/4 progress line comes
            // before the completion notice.
            for (int i = 0; i < 4; i++) {
                game.kill(p, "minecraft:zombie");
            }
            // Dirt matches no task. Oak and birch logs both fall under #minecraft:logs and reach
            // its amount of 2.
            game.mine(p, "minecraft:dirt");
            game.mine(p, "minecraft:stone");
            game.mine(p, "minecraft:oak_log");
            game.mine(p, "minecraft:birch_log");
            class_2302 wheat = (class_2302) class_7923.field_41175.method_10223(class_2960.method_60654("wheat"));
            // method_9828(6) wheat and cane harvested above dirt must not count. The 7 state and
            // cane above cane below must count.
            game.harvest(p, wheat.method_9828(6), null);
            var cane = class_7923.field_41175.method_10223(class_2960.method_60654("sugar_cane")).method_9564();
            game.harvest(p, cane, class_7923.field_41175.method_10223(class_2960.method_60654("dirt")).method_9564());
            assertEquals(0, progress(game, p, "wheat") + progress(game, p, "cane"));
            game.harvest(p, wheat.method_9828(7), null);
            game.harvest(p, cane, cane);
            // Fish 2 and trade 2 meet the weekly amounts exactly. Three diamonds and two bread
            // meet theirs.
            game.fish(p, 2);
            game.trade(p, 2);
            game.setBiome(p, "minecraft:desert");
            game.give(p, "minecraft:diamond", 3);
            game.craft(p, "minecraft:bread", 2);
            // Ticks before reading chat, so any updates made during ticks are included.
            game.tick(20);

            List<String> chat = game.chat(p);
            // The percentage is progress over amount, e.g. 3 of 4 gives 75%.
            assertEquals(List.of("zombie：1/4 (25%)", "hostile：1/2 (50%)", "zombie：2/4 (50%)", done("hostile"),
                    "zombie：3/4 (75%)", done("zombie")), chat.stream().filter(l -> l.contains("zombie") || l.contains("hostile")).toList());
            for (String id : List.of("stone", "logs", "wheat", "cane", "fish", "trade", "desert", "diamond", "bread")) {
                assertEquals(1, lines(chat, done(id)), id);
                assertTrue(data(game, p).findProgress(id).isCompleted(), id);
            }
        }
    }

    @Test
    void statsFromBeforeJoinDoNotCount() throws IOException {
        try (StandInGame game = freshGame()) {
            class_3222 p = game.join("Sam", false, false);
            game.leave(p);
            // These happen after the player left. After rejoining, only the single later catch
            // counts, and trade stays 0.
            game.fish(p, 5);
            game.trade(p, 5);
            p = game.join("Sam", false, false);
            game.fish(p, 1);
            game.tick(20);
            assertEquals(1, progress(game, p, "fish"));
            assertEquals(0, progress(game, p, "trade"));
        }
    }

    @Test
    void itemsStoredAndTakenBackCountOnlyOnce() throws IOException {
        try (StandInGame game = freshGame()) {
            class_3222 p = game.join("Kim", false, false);
            game.give(p, "minecraft:diamond", 2);
            game.tick(20);
            // Removes both diamonds. Giving 2 back must leave progress at 2, and only the third
            // diamond raises it to 3.
            assertEquals(2, InventoryUtil.remove(p, class_7923.field_41178.method_10223(class_2960.method_60654("diamond")), 2));
            game.tick(20);
            game.give(p, "minecraft:diamond", 2);
            game.tick(20);
            assertEquals(2, progress(game, p, "diamond"));
            game.give(p, "minecraft:diamond", 1);
            game.tick(20);
            assertEquals(3, progress(game, p, "diamond"));
        }
    }

    @Test
    void summaryReminderAndCycleNoticeUntilNotifyOff() throws IOException {
        try (StandInGame game = freshGame()) {
            class_3222 p = game.join("Kim", false, false);
            assertEquals(1, lines(game.chat(p), "悬赏概况：每日 0/9，每周 0/2，可领取 0 个。"));
            game.mine(p, "minecraft:stone");
            game.tick(20);
            // One task is now claimable, but no reminder is sent within 20 ticks of the last one.
            assertEquals(0, lines(game.chat(p), "你有 1 个悬赏奖励可以领取"));
            // Back-dates the last reminder by 11 minutes, so the following ticks send one.
            data(game, p).markClaimableReminder(System.currentTimeMillis() - 11 * 60_000L);
            game.tick(40);
            assertEquals(1, lines(game.chat(p), "你有 1 个悬赏奖励可以领取"));

            // An old daily key with the current weekly key triggers only the daily refresh notice.
            data(game, p).setNotifiedCycleKeys("2000-01-01", data(game, p).getLastWeeklyKey());
            game.tick(20);
            assertEquals(1, lines(game.chat(p), "每日悬赏已刷新"));
            game.tick(20);
            // The broader fragment also matches the daily line, so a count of 1 means no repeat
            // and no weekly notice.
            assertEquals(1, lines(game.chat(p), "悬赏已刷新"));
            data(game, p).setNotifiedCycleKeys(data(game, p).getLastDailyDate(), "2000-01-03");
            game.tick(20);
            assertEquals(1, lines(game.chat(p), "每周悬赏已刷新"));

            game.leave(p);
            // Resets the reminder time while the player is away, so the rejoin shows the summary
            // with 1 daily done and 1 claimable, then a reminder.
            data(game, p).markClaimableReminder(0);
            p = game.join("Kim", false, false);
            assertEquals(1, lines(game.chat(p), "悬赏概况：每日 1/9，每周 0/2，可领取 1 个。"));
            game.tick(20);
            assertEquals(1, lines(game.chat(p), "你有 1 个悬赏奖励可以领取"));

            // With notify off, neither the stale cycle keys nor a reset reminder may produce any
            // chat, and neither may the rejoin summary.
            game.command(p, "/bounty notify off");
            game.clearChat(p);
            data(game, p).markClaimableReminder(0);
            data(game, p).setNotifiedCycleKeys("x", "y");
            game.tick(20);
            game.leave(p);
            p = game.join("Kim", false, false);
            assertEquals(List.of(), game.chat(p));
        }
    }

    @Test
    void operatorCommandsAndEditorHolding() throws IOException {
        try (StandInGame game = freshGame()) {
            // Op joins with only the first flag set, Admin with both.
            class_3222 op = game.join("Op", true, false);
            class_3222 admin = game.join("Admin", true, true);
            class_3222 pleb = game.join("Pleb", false, false);
            // Writes a tenth daily task. It stays unloaded until an allowed reload.
            writeConfig(DAILY + "," + task("dirt", "mine_block", "minecraft:dirt", 1));
            // Both commands return 0 for Pleb, and the config keeps 9 tasks.
            assertEquals(0, game.command(pleb, "/bounty reload") + game.command(pleb, "/bounty debug"));
            assertEquals(9, DailyBountyMod.getConfig().getDailyCandidates().size());
            assertEquals(1, game.command(op, "/bounty reload"));
            assertEquals(1, lines(game.chat(op), "配置已重新加载：10 个每日候选，2 个每周候选"));
            // The reloaded dirt task applies at once to a player who joined before the reload.
            game.mine(pleb, "minecraft:dirt");
            assertEquals(1, lines(game.chat(pleb), done("dirt")));

            game.command(op, "/bounty givebook");
            // Op already holds the manual from joining, so givebook makes 2.
            assertEquals(2, count(op, DailyBountyItems.BOUNTY_MANUAL));
            game.command(op, "/bounty debug");
            assertEquals(1, lines(game.chat(op), "配置路径：" + dir.resolve("config/daily_bounty/tasks.json").toAbsolutePath()));

            // Op may not take the editor, and Admin may not give it to Op. Only Admin giving it to
            // itself succeeds.
            assertEquals(0, game.command(op, "/bounty giveeditor"));
            assertEquals(0, game.command(admin, "/bounty giveeditor Op"));
            assertEquals(0, count(op, DailyBountyItems.BOUNTY_EDITOR));
            assertEquals(1, game.command(admin, "/bounty giveeditor"));
            assertEquals(1, count(admin, DailyBountyItems.BOUNTY_EDITOR));

            game.hold(op, "daily_bounty:bounty_editor");
            game.hold(admin, "daily_bounty:bounty_editor");
            // After one tick, Op's held editor is taken with a notice. Admin's count rises to 2,
            // so the held copy stays beside the given one.
            game.tick(1);
            assertEquals(0, count(op, DailyBountyItems.BOUNTY_EDITOR));
            assertEquals(1, lines(game.chat(op), "悬赏编辑器只能由创造模式管理员持有。"));
            assertEquals(2, count(admin, DailyBountyItems.BOUNTY_EDITOR));
        }
    }
}
