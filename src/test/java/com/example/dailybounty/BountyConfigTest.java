/*
 * Checks how the bounty config is written, read, validated and used to draw tasks by starting a
 * `StandInGame` on a shared temporary directory and reading its console, chat and saved player
 * data. Before each start a test calls `fresh`, which wipes the directory and optionally writes a
 * JSON config. `write` turns single quotes into double quotes, so `pool` and `task` can build JSON
 * fragments without escaping. `mode` runs the `bounty mode` console command and returns only that
 * command's output. `dailyIds` reads a player's current daily task ids and, in category pool mode,
 * also checks the slot categories. Two tests call `TaskSelector` and `HarvestCropRules` directly,
 * with no game running.
 */
package com.example.dailybounty;

import static com.example.dailybounty.task.TaskCategory.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dailybounty.config.*;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.data.PlayerBountyData;
import com.example.dailybounty.task.*;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInGame;

class BountyConfigTest {
    /**
     * Static, so every test in the class shares one directory; each test therefore calls `fresh`
     * before its first start to remove whatever earlier tests left there.
     */
    @TempDir
    static Path dir;

    /**
     * A root reward pool named `p` that pays one emerald; tasks built with pool `p` resolve
     * against it, while a task naming any other pool has nothing to resolve.
     */
    private static final String POOL_P = "'rewardPools':{'p':" + pool("emerald", 1) + "}";

    @Test
    void firstStartWritesV3DefaultsInSnakeCaseAndNextStartReadsThemBackAsModeShows() throws IOException {
        // No config is written, so the first start has to create the default file itself.
        fresh(null);
        StandInGame.start(dir).close();
        // Swapping to single quotes lets the assertions below use single-quoted JSON text.
        String json = Files.readString(configFile()).replace('"', '\'');
        assertTrue(json.contains("'schemaVersion': 3") && json.contains("'type': 'kill_entity'")
                && json.contains("'category': 'long_term'") && json.contains("'type': 'xp'"));
        // Enum values must be written in lowercase snake case, and the `categoryExplicit` flag
        // must not be written to the file at all.
        assertFalse(json.contains("KILL_ENTITY") || json.contains("LONG_TERM") || json.contains("categoryExplicit"));
        // Changes the reward profile and one title in the generated file; the next start must show
        // both, which proves the file is read back rather than regenerated.
        write(json.replace("'rewardProfile': 'vanilla_balanced'", "'rewardProfile': 'modpack_support'").replace("清理僵尸", "僵尸清理员"));
        try (StandInGame game = StandInGame.start(dir)) {
            // The default v3 layout: six daily slots (one for each of five categories plus one
            // flex), three weekly slots (one long term, two flex), and 45 daily and 21 weekly
            // candidates, all of them valid.
            assertTrue(mode(game).containsAll(List.of("  schemaVersion：3，配置类型：v3 分类任务池",
                    "  mode：vanilla_balanced，rewardProfile：modpack_support", "  每日任务数：6，每周任务数：3",
                    "  每日槽位：战斗 x1，挖掘 x1，农业 x1，钓鱼 x1，探索 x1，灵活 x1", "  每周槽位：长期 x1，灵活 x2",
                    "  候选：daily 45（有效 45），weekly 21（有效 21）")), String.join("\n", game.consoleOutput()));
            assertEquals("僵尸清理员", DailyBountyMod.getConfig().findTask("daily_kill_8_zombies").title);
            assertEquals(LONG_TERM, DailyBountyMod.getConfig().findTask("weekly_kill_40_zombies").category);
        }
    }

    @Test
    void v2AndLegacyFilesLoadWithoutTheirInvalidTaskAndABrokenFileFallsBackToDefaults() throws IOException {
        // Of the five daily tasks only `d_kill` and `d_mine` must survive: `kill_mobs` is not an
        // accepted type, the crop task targets stone, and the biome does not exist.
        fresh("{'schemaVersion':2," + POOL_P + ",'dailyPool':["
                + task("d_kill", "kill_entity", "minecraft:zombie", "p") + "," + task("d_mine", "mine_block", "minecraft:stone", "p") + ","
                + task("d_bad", "kill_mobs", "minecraft:zombie", "p") + "," + task("d_crop", "harvest_crop", "minecraft:stone", "p") + ","
                // a biome the server's registries lack: dropped once the server has started
                + task("d_moon", "explore_biome", "minecraft:no_such_biome", "p") + "],'weeklyPool':[" + task("w_trade", "villager_trade", "any", "p") + "]}");
        try (StandInGame game = StandInGame.start(dir)) {
            assertTrue(mode(game).containsAll(List.of("  schemaVersion：2，配置类型：v2 任务池",
                    "  每日槽位：v2：战斗至少 2，挖掘至少 2，其余 flex", "  候选：daily 2（有效 2），weekly 1（有效 1）")));
            // With only two valid daily candidates left, Alice's daily draw has to be exactly
            // those two.
            assertEquals(Set.of("d_kill", "d_mine"), Set.copyOf(dailyIds(game, game.join("Alice", false, false))));
        }
        // A legacy file has no schemaVersion and uses `daily`/`weekly` arrays; `l_bad` names a
        // pool that does not exist, which leaves one daily and one weekly task.
        fresh("{" + POOL_P + ",'daily':[" + task("l_kill", "kill_entity", "minecraft:zombie", "p") + ","
                + task("l_bad", "kill_entity", "minecraft:zombie", "missing") + "],'weekly':[" + task("l_mine", "mine_block", "minecraft:stone", "p") + "]}");
        try (StandInGame game = StandInGame.start(dir)) {
            assertTrue(mode(game).containsAll(List.of("  schemaVersion：未设置，配置类型：legacy fixed",
                    "  mode：legacy_fixed，rewardProfile：vanilla_balanced", "  每日任务数：1，每周任务数：1", "  每日槽位：固定任务")));
            assertEquals(List.of("l_kill"), dailyIds(game, game.join("Alice", false, false)));
        }
        // Truncated JSON cannot be parsed, so the start must fall back to the v3 defaults.
        fresh("{ 'schemaVersion': 2, 'dailyPool': [");
        try (StandInGame game = StandInGame.start(dir)) {
            assertTrue(mode(game).contains("  schemaVersion：3，配置类型：v3 分类任务池"));
        }
    }

    @Test
    void eachPlayerDrawsOnePerSlotKeepsItAfterRestartAndOnlyOpsReroll() throws IOException {
        fresh(null);
        List<String> daily;
        List<TaskDefinition> weekly;
        try (StandInGame game = StandInGame.start(dir)) {
            // The second `join` argument makes the player an operator, which the reroll checks
            // below depend on.
            class_3222 alice = game.join("Alice", true, false);
            daily = dailyIds(game, alice);
            weekly = TaskService.currentWeeklyTasks(DailyBountyMod.getConfig(), data(game, alice));
            assertEquals(3, weekly.size());
            assertTrue(weekly.stream().anyMatch(task -> task.category == LONG_TERM));
        }
        // This is a second start on the same directory, so Alice must get back the tasks she was
        // given before the restart.
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 alice = game.join("Alice", true, false);
            assertEquals(daily, dailyIds(game, alice));
            class_3222 bob = game.join("Bob", false, false);
            List<String> bobDaily = dailyIds(game, bob);
            // Bob's draw differs from Alice's because the draw depends on the player as well as on
            // the day.
            assertNotEquals(daily, bobDaily);
            // A non-operator's reroll returns 0 and changes nothing; the operator's daily reroll
            // returns 1 and leaves the weekly ids untouched.
            assertEquals(0, game.command(bob, "/bounty reroll all"));
            assertEquals(bobDaily, dailyIds(game, bob));
            assertEquals(1, game.command(alice, "/bounty reroll daily"));
            assertTrue(game.chat(alice).stream().anyMatch(line -> line.contains("已重新抽取每日任务。")));
            assertNotEquals(daily, dailyIds(game, alice));
            assertEquals(weekly.stream().map(task -> task.id).toList(), data(game, alice).getSelectedWeeklyTaskIds());

            // A new week (and so a new day): both periods are drawn again and their progress starts over
            PlayerBountyData data = data(game, alice);
            List<String> rerolled = dailyIds(game, alice);
            String day = data.getLastDailyDate();
            String week = data.getLastWeeklyKey();
            // Puts progress on a task so that the zero-progress check after the refresh proves the
            // progress was reset, not merely never set.
            data.findProgress(rerolled.get(0)).add(1, 99);
            // Moving the clock one week ahead crosses both the day and the week boundary, so the
            // call must report a change and both keys must move.
            assertTrue(data.refreshAndReconcile(DailyBountyMod.getConfig(), LocalDateTime.now().plusWeeks(1), 7L));
            assertNotEquals(day, data.getLastDailyDate());
            assertNotEquals(week, data.getLastWeeklyKey());
            assertNotEquals(rerolled, dailyIds(game, alice));
            assertTrue(data.getDailyProgress().values().stream().allMatch(progress -> progress.getProgress() == 0));
            assertEquals(3, data.getSelectedWeeklyTaskIds().size());
        }
    }

    @Test
    void rewardsComeFromTheActiveProfileThenFromTheRootPools() throws IOException {
        // The active profile `vanilla_plus` overrides pool `a` with three emeralds, while pool `b`
        // exists only at the root. The zombie task must therefore pay emerald x3 instead of bread,
        // and the skeleton task must pay arrow x2.
        fresh("{'schemaVersion':3,'rewardProfile':'vanilla_plus','rewardPools':{'a':" + pool("bread", 1) + ",'b':" + pool("arrow", 2)
                + "},'rewardProfiles':{'vanilla_plus':{'rewardPools':{'a':" + pool("emerald", 3) + "}}},'dailyPool':["
                + task("r_zombie", "kill_entity", "minecraft:zombie", "a") + "," + task("r_skeleton", "kill_entity", "minecraft:skeleton", "b") + "]}");
        try (StandInGame game = StandInGame.start(dir)) {
            class_3222 alice = game.join("Alice", false, false);
            game.kill(alice, "minecraft:zombie");
            game.kill(alice, "minecraft:skeleton");
            game.command(alice, "/bounty claim r_zombie");
            game.command(alice, "/bounty claim r_skeleton");
            String chat = String.join("\n", game.chat(alice));
            assertTrue(chat.contains("minecraft:emerald x3") && chat.contains("minecraft:arrow x2"), chat);
            assertFalse(chat.contains("minecraft:bread"), chat);
        }
    }

    @Test
    void selectorMeetsMinimumsFillsShortSlotsFromTheRestAndKeepsSelectedIds() {
        // Only `kill` declares a category among the first three; `mine` and `fish` leave it null,
        // yet the assertions expect them in every draw that asks for mining or fishing. The five
        // submit tasks are filler.
        List<TaskDefinition> pool = new ArrayList<>(List.of(def("kill", TaskType.KILL_ENTITY, COMBAT),
                def("mine", TaskType.MINE_BLOCK, null), def("fish", TaskType.FISHING, null)));
        for (int i = 0; i < 5; i++) {
            pool.add(def("sub" + i, TaskType.SUBMIT_ITEM, SUBMIT));
        }
        UUID id = UUID.randomUUID();
        Set<List<String>> draws = new HashSet<>();
        // Twenty reroll indexes: each draw must repeat exactly for the same inputs, and across the
        // indexes at least two different draws must appear.
        for (long r = 0; r < 20; r++) {
            // Asks for three tasks; the two numbers after the count are minimums, and `kill` and
            // `mine` must appear in every draw.
            List<String> v2 = TaskSelector.fillSelection(pool, List.of(), 3, 2, 1, 7L, id, "day", "m", "daily", r);
            assertTrue(v2.size() == 3 && v2.containsAll(List.of("kill", "mine")), v2.toString());
            draws.add(v2);
            assertEquals(v2, TaskSelector.fillSelection(pool, List.of(), 3, 2, 1, 7L, id, "day", "m", "daily", r));
            // The combat slot asks for 2 but the pool has only `kill`, so the missing pick must
            // come from other tasks while all four ids stay distinct.
            List<String> v3 = TaskSelector.fillCategorySelection(pool, List.of(), 4, List.of(new CategorySlot(COMBAT, 2),
                    new CategorySlot(FISHING, 1), new CategorySlot(FLEX, 1)), 7L, id, "day", "m", "daily", r);
            assertTrue(Set.copyOf(v3).size() == 4 && v3.containsAll(List.of("kill", "fish")), v3.toString());
        }
        assertTrue(draws.size() > 1);
        // An id that is already selected is kept first and fills the submit slot, which leaves
        // only the combat slot to draw: `sub3`, then `kill`.
        assertEquals(List.of("sub3", "kill"), TaskSelector.fillCategorySelection(pool, List.of("sub3"), 2, List.of(
                new CategorySlot(SUBMIT, 1), new CategorySlot(COMBAT, 1)), 7L, id, "day", "m", "daily", 0));
        // Ten picks are requested from an eight-task pool, and the result is capped at 8 with no
        // duplicates.
        assertEquals(8, TaskSelector.fillSelection(pool, List.of("sub1"), 10, 1, 1, 7L, id, "day", "m", "daily", 0).size());
    }

    @Test
    void harvestCountsFruitsAlwaysAndNeverARootOrANonCrop() {
        // Melon must count as harvestable and sugar cane must not; stone is checked with a stone
        // state as the second argument.
        class_2680 cane = block("sugar_cane").method_9564();
        assertTrue(HarvestCropRules.isHarvestable(block("melon").method_9564(), null));
        assertFalse(HarvestCropRules.isHarvestable(cane, null));
        assertFalse(HarvestCropRules.isHarvestable(block("stone").method_9564(), block("stone").method_9564()));
    }

    private static List<String> mode(StandInGame game) {
        // Clearing the console first means the returned list holds only this command's output; the
        // command must also return 1.
        game.consoleOutput().clear();
        assertEquals(1, game.consoleCommand("bounty mode"));
        return game.consoleOutput();
    }

    /** In v3 mode the ids must fill the six default daily slots. */
    private static List<String> dailyIds(StandInGame game, class_3222 player) {
        BountyConfig config = DailyBountyMod.getConfig();
        List<TaskDefinition> tasks = TaskService.currentDailyTasks(config, data(game, player));
        List<TaskCategory> categories = tasks.stream().map(task -> task.category).toList();
        // Skipped outside category pool mode. Only five categories are required because the sixth
        // slot is flex and its task may carry any category.
        assertTrue(!config.isCategoryPoolMode() || tasks.size() == 6 && categories.containsAll(List.of(COMBAT,
                MINING, FARMING, FISHING, EXPLORATION)), categories.toString());
        return tasks.stream().map(task -> task.id).toList();
    }

    private static PlayerBountyData data(StandInGame game, class_3222 player) {
        return BountyStateManager.get(game.server()).getPlayer(player.method_5667());
    }

    private static TaskDefinition def(String id, TaskType type, TaskCategory category) {
        // The id doubles as title and description; every task built here targets stone with amount
        // 1 and pool `p`, and a null category is kept as given.
        TaskDefinition task = new TaskDefinition(id, id, id, type, "minecraft:stone", 1, "p");
        task.category = category;
        return task;
    }

    private static class_2248 block(String id) {
        return class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", id));
    }

    private static String pool(String item, int count) {
        return "{'rewards':[{'type':'item','item':'minecraft:" + item + "','count':" + count + "}]}";
    }

    private static String task(String id, String type, String target, String pool) {
        return "{'id':'" + id + "','title':'t','description':'d','type':'" + type + "','target':'" + target
                + "','amount':1,'rewardPool':'" + pool + "'}";
    }

    private static Path configFile() {
        return dir.resolve("config/daily_bounty/tasks.json");
    }

    private static void fresh(String json) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order visits children before their parent directories, so each directory is
            // already empty when it is deleted; the temporary root itself is kept.
            paths.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(dir)).forEach(path -> path.toFile().delete());
        }
        if (json != null) {
            write(json);
        }
    }

    private static void write(String json) throws IOException {
        Files.createDirectories(configFile().getParent());
        // Every single quote becomes a double quote, so the JSON built in this class must not
        // contain literal apostrophes.
        Files.writeString(configFile(), json.replace('\'', '"'));
    }
}
