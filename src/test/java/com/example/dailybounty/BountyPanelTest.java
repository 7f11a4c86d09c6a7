/*
 * Tests the player bounty panel, the legacy chest menu and the GUI payload codecs. Before each
 * test, `writeConfig` wipes the shared directory and writes a legacy config. `start` launches the
 * game and joins the non-operator `Alex`, and `stop` closes the game after each test. `drawn`
 * renders the client's current screen into a fresh draw context and keeps the non-tooltip texts;
 * `press` clicks the first of those texts that matches exactly, and `shows` checks for substrings.
 * Actions go through `press` to the server, and the panel then shows the returned data.
 */
package com.example.dailybounty;

import static org.junit.jupiter.api.Assertions.*;

import com.example.dailybounty.client.gui.BountyPanelScreen;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.editor.BountyEditorSnapshot;
import com.example.dailybounty.editor.BountyEditorSnapshotBuilder;
import com.example.dailybounty.gui.BountyGuiSnapshot;
import com.example.dailybounty.network.BountyEditorNetworking.EditorDataPayload;
import com.example.dailybounty.network.BountyGuiNetworking.GuiDataPayload;
import com.example.dailybounty.util.InventoryUtil;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInGame;

class BountyPanelTest {
    @TempDir
    static Path dir;
    /**
     * Stays null until `start` runs, which is why `stop` checks for null.
     */
    private StandInGame game;
    private class_3222 p;

    /** A legacy config: d0 submits 3 wheat, d1..d6 each kill one zombie, w1 kills five. */
    @BeforeEach
    void writeConfig() throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(dir)).forEach(f -> f.toFile().delete());
        }
        // `d0` needs 3 wheat and pays 5 xp; `d1` to `d6` each need one zombie kill and pay 3 bread
        // plus 18 xp. One kill therefore completes six daily tasks at once.
        StringBuilder daily = new StringBuilder(task("d0", "上交小麦", "submit_item", "minecraft:wheat", 3, "{'type':'xp','amount':5}"));
        for (int i = 1; i <= 6; i++) {
            daily.append(',').append(task("d" + i, "猎杀" + i, "kill_entity", "minecraft:zombie", 1,
                    "{'type':'item','item':'minecraft:bread','count':3},{'type':'xp','amount':18}"));
        }
        String weekly = task("w1", "周常猎杀", "kill_entity", "minecraft:zombie", 5, "{'type':'xp','amount':50}");
        Files.writeString(Files.createDirectories(dir.resolve("config/daily_bounty")).resolve("tasks.json"),
                ("{'daily':[" + daily + "],'weekly':[" + weekly + "]}").replace('\'', '"'));
    }

    private static String task(String id, String title, String type, String target, int amount, String rewards) {
        return "{'id':'" + id + "','title':'" + title + "','description':'" + title + "目标','type':'" + type
                + "','target':'" + target + "','amount':" + amount + ",'rewards':[" + rewards + "]}";
    }

    @AfterEach
    void stop() {
        if (game != null) {
            game.close();
        }
    }

    private void start() {
        game = StandInGame.start(dir);
        p = game.join("Alex", false, false);
    }

    private List<class_332.DrawnText> drawn() {
        class_332 context = new class_332();
        // Rendering with the mouse at (0, 0) leaves nothing hovered; tooltip texts are dropped
        // anyway.
        game.client().screen().method_25394(context, 0, 0, 0);
        return context.texts.stream().filter(t -> !t.tooltip()).toList();
    }

    private String screen() {
        return String.join("\n", drawn().stream().map(class_332.DrawnText::text).toList());
    }

    /** Clicks the first text drawn that is exactly label: nav, then content, then the bottom bar. */
    private void press(String label) {
        class_332.DrawnText t = drawn().stream().filter(d -> d.text().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + label + " in\n" + screen()));
        // Clicks the horizontal middle of the label and 4 pixels below its top, which keeps the
        // click inside the text line.
        game.client().click(t.x() + t.width() / 2.0, t.y() + 4);
    }

    private int count(String itemId) {
        return InventoryUtil.count(p, class_7923.field_41178.method_10223(class_2960.method_60654(itemId)));
    }

    private void chatHas(String text) {
        assertTrue(game.chat(p).stream().anyMatch(line -> line.contains(text)), text + " not in " + game.chat(p));
    }

    private void shows(String... parts) {
        String text = screen();
        for (String part : parts) {
            assertTrue(text.contains(part), part + " not in\n" + text);
        }
    }

    @Test
    void guiCommandAndManualOpenThePanelWithThePlayersData() {
        start();
        // One kill completes `d1` to `d6`: six of the seven daily tasks, no weekly task, and six
        // claimable rewards; after `d1` is claimed, five remain.
        game.kill(p, "minecraft:zombie");
        game.command(p, "/bounty gui");
        assertInstanceOf(BountyPanelScreen.class, game.client().screen());
        shows("6/7", "0/1", "下一步：有 6 个奖励可领取");
        game.client().close();
        game.command(p, "/bounty claim d1");
        game.hold(p, "daily_bounty:bounty_manual");
        game.use(p);
        assertInstanceOf(BountyPanelScreen.class, game.client().screen());
        shows("下一步：有 5 个奖励可领取", "猎杀1  +");
    }

    @Test
    void panelButtonsActOnTheServerAndRefreshThePanel() {
        start();
        game.kill(p, "minecraft:zombie");
        game.give(p, "minecraft:wheat", 3);
        game.command(p, "/bounty gui");
        // The first `领取` on the daily page claims `d1` for 3 bread. Submitting the wheat then
        // completes `d0`, and claim-all takes the six remaining tasks: 3 + 5 × 3 = 18 bread.
        press("每日任务");
        press("领取");
        chatHas("已领取「猎杀1」奖励");
        assertEquals(3, count("minecraft:bread"));
        shows("已领取");
        press("提交物品");
        chatHas("已上交 minecraft:wheat x3");
        assertEquals(0, count("minecraft:wheat"));
        shows("3/3");
        press("领取全部");
        chatHas("本次领取了 6 个任务。");
        assertEquals(18, count("minecraft:bread"));

        // Four more kills bring the weekly count to 5 and complete `w1`. The overview keeps its
        // old data until `刷新` fetches new data, and only then reports one claimable reward.
        for (int i = 0; i < 4; i++) {
            game.kill(p, "minecraft:zombie");
        }
        press("总览");
        shows("下一步：继续完成今日/本周悬赏");
        press("刷新");
        shows("下一步：有 1 个奖励可领取");
        press("提醒");
        press("关闭提醒");
        shows("当前提醒：关闭");
        chatHas("悬赏提醒已关闭。");
        // The toggle must change the player's stored server state, not only the label on the
        // screen.
        assertFalse(BountyStateManager.get(game.server()).getPlayer(p.method_5667()).isBountyNotifyEnabled());
        press("开启提醒");
        shows("当前提醒：开启");
        press("关闭");
        assertNull(game.client().screen());
    }

    @Test
    void pagesShowTheirDataAndLongListsScroll() {
        start();
        game.kill(p, "minecraft:zombie");
        game.command(p, "/bounty claim d1");
        game.command(p, "/bounty gui");
        press("统计");
        shows("总计 1    每日 1    每周 0");
        press("每日任务");
        shows("上交小麦");
        assertFalse(screen().contains("猎杀6"));
        // Scrolling down at a point inside the list brings `猎杀6` into view and pushes `上交小麦` out.
        game.client().scroll(200, 150, -10);
        shows("猎杀6");
        assertFalse(screen().contains("上交小麦"));
        class_332.DrawnText card = drawn().stream().filter(d -> d.text().equals("猎杀6")).findFirst().orElseThrow();
        class_332 hovered = new class_332();
        // Rendering with the mouse over the card draws its tooltip; the tooltip's first line is
        // the title and it includes the task id.
        game.client().screen().method_25394(hovered, card.x(), card.y(), 0);
        List<String> tooltip = hovered.texts.stream().filter(class_332.DrawnText::tooltip).map(class_332.DrawnText::text).toList();
        assertEquals("猎杀6", tooltip.getFirst());
        assertTrue(tooltip.contains("taskId：d6"), tooltip.toString());
        press("猎杀6");
        shows("任务详情", "taskId：d6");
    }

    private long rows() {
        // Counts the drawn history rows, which are tagged daily.
        return drawn().stream().filter(t -> t.text().contains("[每日][")).count();
    }

    @Test
    void historyPagesInThePanel() {
        start();
        // The kill plus claim-all records six claims (`d1` to `d6`; `d0` is still incomplete).
        // With five rows per page that makes two pages, 5 rows then 1, and no next-page button on
        // the last page.
        game.kill(p, "minecraft:zombie");
        game.command(p, "/bounty claimall");
        game.command(p, "/bounty gui");
        press("历史");
        shows("领取历史 1/2");
        assertEquals(5, rows());
        press("下一页");
        shows("领取历史 2/2");
        assertFalse(screen().contains("下一页"));
        assertEquals(1, rows());
        press("上一页");
        shows("领取历史 1/2");
    }

    @Test
    void legacyMenuClaimsOnClickAndKeepsItsItems() {
        start();
        game.kill(p, "minecraft:zombie");
        // The chest menu puts the seven daily tasks in slots 0 to 6 and the weekly task in slot 7.
        game.command(p, "/bounty menu");
        String lines = String.join("\n", game.containerLines(p));
        for (String part : new String[]{"slot 0: 上交小麦 | 每日 | 分类：上交", "进度：0/3 | 状态：进行中", "slot 7: 周常猎杀 | 每周",
                "slot 1: 猎杀1 |", "状态：可领取 | 奖励：minecraft:bread x3，经验值 x18 | 点击领取奖励"}) {
            assertTrue(lines.contains(part), part + " not in\n" + lines);
        }
        game.clickSlot(p, 1);
        chatHas("已领取「猎杀1」奖励");
        assertTrue(game.containerLines(p).get(1).contains("状态：已领取"));
        // A second click on the claimed task and a click on the incomplete `d0` must give nothing:
        // bread stays at 3, and no paper, book or emerald reaches the inventory.
        game.clickSlot(p, 1);
        game.clickSlot(p, 0);
        assertEquals(3, count("minecraft:bread"));
        assertEquals(0, count("minecraft:paper") + count("minecraft:book") + count("minecraft:emerald"));
        assertTrue(game.containerLines(p).get(0).startsWith("slot 0: 上交小麦"));
    }

    @Test
    void snapshotsPassThroughTheirPayloadCodecsWhole() throws IOException {
        // Without the file, the start writes the defaults, so the snapshot built below has pools,
        // daily tasks and biome choices to carry.
        Files.delete(dir.resolve("config/daily_bounty/tasks.json"));
        start();
        BountyEditorSnapshot editor = BountyEditorSnapshotBuilder.build(DailyBountyMod.getConfig(), game.server().method_30611());
        assertFalse(editor.rewardPools().isEmpty() || editor.dailyTasks().isEmpty() || editor.biomeChoices().isEmpty());
        EditorDataPayload editorPayload = new EditorDataPayload(editor, "已保存");
        assertEquals(editorPayload, roundTrip(EditorDataPayload.CODEC, editorPayload));

        // Every value in these constructors is distinct, so a field written or read in the wrong
        // position makes the decoded payload unequal.
        BountyGuiSnapshot.TaskEntry daily = new BountyGuiSnapshot.TaskEntry("d1", "猎杀", "g", "daily", "kill_entity",
                "k", "combat", "c", "minecraft:zombie", 1, 2, true, false, "经验值 x18", "food", 7);
        GuiDataPayload gui = new GuiDataPayload(new BountyGuiSnapshot(List.of(daily), List.of(), 1, 2, 3, 4, 5,
                "学徒", 6L, false, "老手", 7L, 8L, 9L, 10L, 11L, "战斗 3",
                List.of(new BountyGuiSnapshot.HistoryEntry("08:00", "t", "p", "c", 12L, "r")),
                true, "vanilla_balanced"));
        assertEquals(gui, roundTrip(GuiDataPayload.CODEC, gui));
    }

    private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        // Decoding reads the same buffer that encoding wrote, from its start, so a codec that
        // writes and reads its fields in different orders fails the equality check.
        class_9129 buf = new class_9129();
        codec.encode(buf, value);
        return codec.decode(buf);
    }
}
