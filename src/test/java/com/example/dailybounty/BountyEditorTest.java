/*
 * Drives the bounty editor screen the way a player would. `open` joins an admin, hands over the
 * editor item with a command, then holds and uses the item, and returns the client with its
 * screen. `edit` walks the screen by clicking drawn labels and the fields beside them, typing new
 * values and pressing save. A successful save rewrites `tasks.json`, adds one file under `backups`
 * and reloads the config; a failed save changes neither. The directory is shared and never wiped,
 * so backup counts are compared before and after rather than as absolute numbers.
 */
package com.example.dailybounty;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.dailybounty.client.gui.BountyEditorScreen;
import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.config.RewardDefinition;
import com.example.dailybounty.config.TaskDefinition;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;
import standin.StandInGame;

class BountyEditorTest {
    @TempDir
    static Path dir;

    private StandInClient open(StandInGame game) {
        // The two `true` flags make the admin both an operator and creative; the refusal test
        // shows that either one alone is not enough.
        class_3222 admin = game.join("admin", true, true);
        game.command(admin, "/bounty giveeditor");
        game.hold(admin, "daily_bounty:bounty_editor");
        game.use(admin);
        return game.client();
    }

    /** Clicks the field drawn right of the first label `label`, `offset` px into the row. */
    private static void clickField(StandInClient client, String label, int offset) {
        // Each screen line has the form `x,y: label`. For example, `10,40: 标题` with offset 50
        // clicks at (60, 42); the extra 2 pixels land inside the row.
        for (String line : client.screenLines()) {
            if (line.endsWith(": " + label)) {
                String[] xy = line.substring(0, line.indexOf(':')).split(",");
                client.click(Integer.parseInt(xy[0]) + offset, Integer.parseInt(xy[1]) + 2);
                return;
            }
        }
        throw new AssertionError("no field " + label + " in " + client.screenLines());
    }

    private static void clear(StandInClient client) {
        // Forty backspaces are taken to be enough to empty any field edited here.
        for (int i = 0; i < 40; i++) {
            client.key("backspace");
        }
    }

    /** Opens the first daily task and the first root pool, sets the title and the first reward's item or count. */
    private static void edit(StandInClient client, String title, int rewardOffset, String rewardValue) {
        // The config is read before any edits so that the row ids clicked match what the screen
        // lists; task and pool rows show an id followed by two spaces.
        BountyConfig config = DailyBountyMod.getConfig();
        client.clickText("每日任务");
        assertTrue(client.clickText(config.dailyPool.get(0).id + "  "));
        clickField(client, "标题", 50);
        clear(client);
        client.type(title);
        client.key("enter");
        client.clickText("根奖励池");
        // The `TreeSet` picks the alphabetically first root pool, the same one the save test
        // checks afterwards.
        assertTrue(client.clickText(new TreeSet<>(config.rewardPools.keySet()).first() + "  "));
        // The offset chooses which part of the reward row is clicked: 180 reaches the count and
        // 100 reaches the item.
        clickField(client, "奖励", rewardOffset);
        clear(client);
        client.type(rewardValue);
        client.key("enter");
        client.clickText("保存");
    }

    private static int backups() {
        File[] files = dir.resolve("config/daily_bounty/backups").toFile().listFiles();
        // `listFiles` returns null while the backups directory does not exist yet, which counts as
        // zero backups.
        return files == null ? 0 : files.length;
    }

    @Test
    void creativeOperatorOpensTheEditorWithTheConfig() {
        try (StandInGame game = StandInGame.start(dir)) {
            StandInClient client = open(game);
            assertInstanceOf(BountyEditorScreen.class, client.screen());
            String shown = String.join("\n", client.screenLines());
            assertTrue(shown.contains("配置文件：") && shown.contains("schemaVersion：3") && shown.contains("奖励档案：vanilla_balanced"), shown);
            assertTrue(shown.contains("状态：可编辑"), shown);
            client.clickText("每日任务");
            assertTrue(String.join("\n", client.screenLines()).contains("每日任务（" + DailyBountyMod.getConfig().dailyPool.size() + "）"));
        }
    }

    @Test
    void savedTaskAndPoolEditsRewriteAndReloadTheConfig() throws Exception {
        try (StandInGame game = StandInGame.start(dir)) {
            // The edited task carries direct rewards, which the screen keeps as they came
            DailyBountyMod.getConfig().dailyPool.get(0).rewards = List.of(RewardDefinition.xp(7));
            StandInClient client = open(game);
            int before = backups();
            String pool = new TreeSet<>(DailyBountyMod.getConfig().rewardPools.keySet()).first();
            edit(client, "新的标题", 180, "5");
            assertTrue(String.join("\n", client.screenLines()).contains("配置已保存并重新加载。"), client.screenLines().toString());
            assertTrue(Files.readString(dir.resolve("config/daily_bounty/tasks.json")).contains("新的标题"));
            // Each successful save adds exactly one backup file.
            assertEquals(before + 1, backups());
            BountyConfig reloaded = DailyBountyMod.getConfig();
            TaskDefinition task = reloaded.dailyPool.get(0);
            assertEquals("新的标题", task.title);
            assertEquals(7, task.rewards.get(0).amount);
            assertEquals(5, reloaded.rewardPools.get(pool).rewards.get(0).count);
        }
    }

    @Test
    void invalidEditShowsTheFailureAndWritesNothing() throws Exception {
        try (StandInGame game = StandInGame.start(dir)) {
            StandInClient client = open(game);
            Path tasks = dir.resolve("config/daily_bounty/tasks.json");
            byte[] before = Files.readAllBytes(tasks);
            int backups = backups();
            // An empty title and an unknown item must both be reported on the overview page, and
            // the file bytes and backup count must stay as they were.
            edit(client, "", 100, "minecraft:no_such_item");
            assertTrue(String.join("\n", client.screenLines()).contains("保存失败："), client.screenLines().toString());
            client.clickText("概览");
            String shown = String.join("", client.screenLines());
            assertTrue(shown.contains("不能为空") && shown.contains("物品不存在"), shown);
            assertArrayEquals(before, Files.readAllBytes(tasks));
            assertEquals(backups, backups());
        }
    }

    @Test
    void playersWhoAreNotCreativeOperatorsAreRefused() {
        try (StandInGame game = StandInGame.start(dir)) {
            // A survival operator and a creative non-operator are each refused in chat, and no
            // screen opens for either.
            for (class_3222 player : List.of(game.join("survivalOp", true, false), game.join("creativeGuest", false, true))) {
                game.hold(player, "daily_bounty:bounty_editor");
                game.use(player);
                assertTrue(game.chat(player).contains("悬赏编辑器只能由创造模式管理员使用。"), game.chat(player).toString());
                assertNull(game.client().screen());
            }
        }
    }
}
