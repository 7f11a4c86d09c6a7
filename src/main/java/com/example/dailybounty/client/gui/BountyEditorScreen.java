/*
 * Draws a one-panel editor for the daily and weekly task lists and the root and profile reward
 * pools. All edits go into local copies of the server snapshot, and Save sends them in one
 * SavePayload. Every render rebuilds clickAreas alongside what it draws, so a click acts on the
 * layout drawn last. Opening an entry builds form as rows of Field objects plus an apply closure.
 * confirm runs apply, which adds or replaces the entry in its list, and then closes the form.
 */
package com.example.dailybounty.client.gui;

import com.example.dailybounty.editor.BountyEditorSnapshot;
import com.example.dailybounty.editor.BountyEditorSnapshot.RewardEntry;
import com.example.dailybounty.editor.BountyEditorSnapshot.RewardPoolEntry;
import com.example.dailybounty.editor.BountyEditorSnapshot.TargetChoice;
import com.example.dailybounty.editor.BountyEditorSnapshot.TaskEntry;
import com.example.dailybounty.network.BountyEditorNetworking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_8710;

/** The in-game editor of tasks.json: pool tasks and reward pools, saved through BountyEditorNetworking. */
public final class BountyEditorScreen extends class_437 {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 260;
    private static final int NAV_WIDTH = 86;
    private static final int HEADER_HEIGHT = 34;
    /**
     * Number of visible list rows. Scrolling is clamped so the last page still fills all ROWS: 14
     * entries allow scroll 0 to 4.
     */
    private static final int ROWS = 10;
    private static final int TEXT = -1451853;
    private static final int MUTED = -4676998;
    private static final int GOLD = -11414;
    private static final int GREEN = -10102647;
    private static final int TEAL = -11217231;
    private static final int RED = -38051;
    private static final int GRAY = -7371145;
    private static final int CARD = -2008863976;
    /**
     * The page index picks the view in render. 0 is the overview, 1 and 2 are the task lists at
     * tasks index page - 1, and 3 and 4 are the pool lists at pools index page - 3.
     */
    private static final String[] PAGES = {"概览", "每日任务", "每周任务", "根奖励池", "档案奖励池"};
    /**
     * Labels for the nine task form rows, in the same order as the values array in openTask and
     * the value(row, 0) reads in its apply.
     */
    private static final String[] TASK_LABELS = {"ID", "标题", "描述", "类型", "分类", "目标", "数量", "奖励池", "声望"};
    /**
     * Clicking the type row cycles through these names, and the chosen name also decides which
     * target suggestions the target row offers.
     */
    private static final String[] TYPES = {"kill_entity", "mine_block", "harvest_crop", "submit_item", "fishing", "explore_biome", "villager_trade"};
    private static final String[] CATEGORIES = {"combat", "mining", "farming", "fishing", "exploration", "submit", "trade", "challenge", "long_term", "flex"};
    /**
     * Options of the first column of each reward row; apply treats any value other than xp as an
     * item reward.
     */
    private static final String[] REWARD_TYPES = {"item", "xp"};

    private BountyEditorSnapshot snapshot;
    private String message;
    /**
     * Working copies, index 0 daily and index 1 weekly. Edits and deletions change these lists,
     * not the snapshot, until save sends them.
     */
    private final List<List<TaskEntry>> tasks = new ArrayList<>();
    /**
     * Working copies of the pools, index 0 root and index 1 profile, edited the same way as tasks.
     */
    private final List<List<RewardPoolEntry>> pools = new ArrayList<>();
    private int page;
    /**
     * Shared by the list view and the form view. The wheel handler only lowers it toward 0, and
     * drawList and drawForm clamp it against the content size.
     */
    private int scroll;
    /**
     * Null when no form is open. Each element is one row of fields; in a pool form row 0 holds the
     * name and each later row holds type, item and amount.
     */
    private List<Field[]> form;
    private String formTitle;
    private boolean poolForm;
    /**
     * Set by openTask or openPool to write the form back into its list; confirm runs it.
     */
    private Runnable apply;
    /**
     * The text field that receives typed characters and key edits. openForm and closeForm both
     * clear it.
     */
    private Field focus;
    /**
     * Rebuilt during every render. Each entry is a rectangle plus the action a left click inside
     * it runs.
     */
    private final List<ClickArea> clickAreas = new ArrayList<>();

    public BountyEditorScreen(BountyEditorSnapshot snapshot, String message) {
        super(class_2561.method_43470("悬赏编辑器"));
        update(snapshot, message);
    }

    /** New data from the server; after a failed save the unsaved edits stay so they can be fixed. */
    public void update(BountyEditorSnapshot snapshot, String message) {
        // The snapshot and message are always replaced, so after a failed save the kept edits are
        // shown beside the new status text.
        this.snapshot = snapshot;
        this.message = message == null ? "" : message;
        // The isEmpty check makes the constructor call always load data, because the lists start
        // empty.
        if (this.message.startsWith("保存失败") && !tasks.isEmpty()) {
            return;
        }
        // Fresh mutable copies, so removing or replacing entries changes these lists and not the
        // snapshot's.
        tasks.clear();
        tasks.add(new ArrayList<>(snapshot.dailyTasks()));
        tasks.add(new ArrayList<>(snapshot.weeklyTasks()));
        pools.clear();
        pools.add(new ArrayList<>(snapshot.rootRewardPools()));
        pools.add(new ArrayList<>(snapshot.profileRewardPools()));
        // Drops any open form, since its apply closure points at the lists that were just
        // replaced.
        closeForm();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, -1610612736);
        // Cleared before anything is drawn, so only areas drawn in this frame can be clicked.
        clickAreas.clear();
        // Centres the panel: on an 854-pixel-wide window, x = (854 - 420) / 2 = 217.
        int x = (field_22789 - PANEL_WIDTH) / 2;
        int y = (field_22790 - PANEL_HEIGHT) / 2;
        context.method_25294(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, -14609911);
        context.method_25294(x + 10, y + 10, x + PANEL_WIDTH - 10, y + PANEL_HEIGHT - 10, -1440870392);
        context.method_25294(x + NAV_WIDTH + 6, y + HEADER_HEIGHT, x + NAV_WIDTH + 8, y + PANEL_HEIGHT - 14, -2008338923);
        drawText(context, "悬赏编辑器", x + 18, y + 12, GOLD);
        drawText(context, clipped(message, PANEL_WIDTH - 110), x + 74, y + 12, message.startsWith("保存失败") ? RED : GREEN);
        smallButton(context, x + PANEL_WIDTH - 28, y + 8, 18, "×", RED, this::closeScreen);

        int navX = x + 13;
        int navY = y + HEADER_HEIGHT + 9;
        for (int i = 0; i < PAGES.length; i++) {
            int index = i;
            int rowY = navY + i * 20;
            // A nav entry shows as selected only while no form is open, because an open form hides
            // the page.
            boolean selected = page == i && form == null;
            context.method_25294(navX, rowY, navX + NAV_WIDTH - 18, rowY + 17, selected ? -1334162146 : 1512839693);
            drawText(context, PAGES[i], navX + 8, rowY + 5, selected ? GOLD : MUTED);
            // Switching page also drops any open form and resets scroll through closeForm.
            addClick(navX, rowY, NAV_WIDTH - 18, 17, () -> {
                page = index;
                closeForm();
            });
        }
        drawText(context, snapshot.editable() ? "可编辑" : "只读", navX + 8, navY + PAGES.length * 20 + 8, snapshot.editable() ? GREEN : RED);

        int cx = x + NAV_WIDTH + 14;
        int cy = y + HEADER_HEIGHT + 10;
        // Content width is 420 - 86 - 28 = 306 pixels.
        int cw = PANEL_WIDTH - NAV_WIDTH - 28;
        // The area set here with method_44379, reaching 182 pixels below cy, is undone by
        // method_44380 in the finally block even if drawing throws.
        context.method_44379(cx - 2, cy - 2, cx + cw + 2, cy + 182);
        try {
            if (form != null) {
                drawForm(context, cx, cy, cw);
            } else if (page == 0) {
                drawOverview(context, cx, cy, cw);
            } else if (page <= 2) {
                List<TaskEntry> list = tasks.get(page - 1);
                drawList(context, cx, cy, cw, list, i -> list.get(i).id() + "  " + list.get(i).title(), i -> openTask(list, i));
            } else {
                List<RewardPoolEntry> list = pools.get(page - 3);
                // The source string is stored in any new pool that openPool creates from this
                // page.
                String source = page == 3 ? "root" : "profile";
                drawList(context, cx, cy, cw, list, i -> list.get(i).name() + "  " + rewardSummary(list.get(i)), i -> openPool(list, i, source));
            }
        } finally {
            context.method_44380();
        }

        int bottomY = y + PANEL_HEIGHT - 25;
        // The save button is drawn, and so its click area added, only when the snapshot is
        // editable; refresh and close are always present.
        if (snapshot.editable()) {
            panelButton(context, cx, bottomY, 52, 17, "保存", GREEN, this::save);
        }
        panelButton(context, cx + 58, bottomY, 52, 17, "刷新", GOLD, () -> send(new BountyEditorNetworking.RefreshPayload()));
        panelButton(context, x + PANEL_WIDTH - 72, bottomY, 52, 17, "关闭", RED, this::closeScreen);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Walks from the last added area backwards, so where areas overlap the one drawn later
        // wins. Only button 0 is handled here; other buttons go to the superclass.
        for (int i = clickAreas.size() - 1; button == 0 && i >= 0; i--) {
            ClickArea area = clickAreas.get(i);
            // Left and top edges count as inside; right and bottom edges do not.
            if (mouseX >= area.x() && mouseX < area.x() + area.width() && mouseY >= area.y() && mouseY < area.y() + area.height()) {
                area.action().run();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel event moves one row. A positive vertical amount lowers scroll, which stops at
        // 0; the upper limit is applied when the list or form is drawn.
        scroll = Math.max(0, scroll - (int) Math.signum(verticalAmount));
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters below space are ignored, so control characters never enter the focused text.
        if (focus == null || chr < ' ') {
            return false;
        }
        focus.text += chr;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // This key closes an open form without running apply, so its edits are discarded.
        if (form != null && keyCode == class_3675.field_31958) {
            closeForm();
            return true;
        }
        if (focus != null && keyCode == class_3675.field_31986) {
            // Drops the last character; an empty text stays empty.
            focus.text = focus.text.isEmpty() ? "" : focus.text.substring(0, focus.text.length() - 1);
            return true;
        }
        if (focus != null && keyCode == class_3675.field_31948) {
            // Only fields without options can take focus, so this key cycles through text fields
            // in row order and wraps. In a task form those are the seven rows other than type and
            // category.
            List<Field> fields = form.stream().flatMap(Arrays::stream).filter(field -> field.options == null).toList();
            // The modulo wraps from the last text field back to the first.
            focus = fields.get((fields.indexOf(focus) + 1) % fields.size());
            return true;
        }
        // Same as pressing the confirm button: apply, then close.
        if (form != null && keyCode == class_3675.field_31957) {
            confirm();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void drawOverview(class_332 context, int x, int y, int width) {
        drawSectionTitle(context, "配置概览", x, y);
        // drawWrapped returns the height it drew, so lineY starts below however many path lines
        // appeared, at most two.
        int lineY = y + 20 + drawWrapped(context, "配置文件：" + snapshot.configPath(), x, y + 20, width, TEXT, 2);
        drawText(context, "schemaVersion：" + snapshot.schemaVersion() + "    模式：" + snapshot.mode(), x, lineY + 2, TEXT);
        drawText(context, "奖励档案：" + snapshot.rewardProfile(), x, lineY + 14, TEXT);
        drawText(context, snapshot.editable() ? "状态：可编辑" : "状态：只读，不能保存（需要 schema v3）", x, lineY + 26, snapshot.editable() ? GREEN : RED);
        // Skips the three status lines drawn 12 pixels apart, plus spacing.
        lineY += 40;
        if (!message.isBlank()) {
            lineY += drawWrapped(context, "服务器消息：" + message, x, lineY, width, message.startsWith("保存失败") ? RED : GREEN, 3) + 2;
        }
        drawText(context, "警告（" + snapshot.warnings().size() + "）", x, lineY, GOLD);
        for (String warning : snapshot.warnings()) {
            // Each warning is drawn 12 pixels below the current line, then lineY grows by the
            // height it took, at most two lines.
            lineY += drawWrapped(context, "· " + warning, x, lineY + 12, width, MUTED, 2);
        }
    }

    private void drawList(class_332 context, int x, int y, int width, List<?> list, IntFunction<String> label, IntConsumer open) {
        drawSectionTitle(context, PAGES[page] + "（" + list.size() + "）", x, y);
        // New passes -1, which openTask and openPool read as a new entry that put appends.
        panelButton(context, x + width - 44, y - 2, 44, 14, "新增", GREEN, () -> open.accept(-1));
        // Keeps a full last page after deletions: 12 entries with scroll 5 clamp to 12 - 10 = 2.
        scroll = Math.min(scroll, Math.max(0, list.size() - ROWS));
        for (int i = scroll; i < list.size() && i < scroll + ROWS; i++) {
            int index = i;
            // Rows are 16 pixels apart: a 14-pixel card plus a 2-pixel gap.
            int rowY = y + 18 + (i - scroll) * 16;
            context.method_25294(x, rowY, x + width, rowY + 14, CARD);
            drawText(context, clipped(label.apply(i), width - 48), x + 4, rowY + 3, TEXT);
            // The row's open area stops 40 pixels short of the right edge, so it stays clear of
            // the 36-pixel delete button.
            addClick(x, rowY, width - 40, 14, () -> open.accept(index));
            // Removes by position from the working list at once, with no prompt. The server sees
            // the change only on save.
            smallButton(context, x + width - 36, rowY, 36, "删除", RED, () -> list.remove(index));
        }
        if (list.isEmpty()) {
            drawText(context, "列表为空，点击“新增”添加。", x, y + 22, GRAY);
        }
    }

    private void drawForm(class_332 context, int x, int y, int width) {
        drawSectionTitle(context, formTitle, x, y);
        // Nine form rows are visible; a pool form with 12 rows allows scroll 0 to 3.
        scroll = Math.min(scroll, Math.max(0, form.size() - 9));
        for (int r = scroll; r < form.size() && r < scroll + 9; r++) {
            int row = r;
            int rowY = y + 18 + (r - scroll) * 15;
            // The row label comes from the first field; the later fields in reward rows have empty
            // labels.
            drawText(context, form.get(r)[0].label, x, rowY + 3, MUTED);
            int fieldX = x + 40;
            for (Field field : form.get(r)) {
                // A width of 0 means the default of 160 pixels.
                int fieldWidth = field.width == 0 ? 160 : field.width;
                context.method_25294(fieldX, rowY, fieldX + fieldWidth, rowY + 14, field == focus ? -2008930026 : 1883450136);
                // The focused field gets a trailing underscore and loses leading characters until
                // it fits, so the typed end stays visible. Unfocused text is cut at the end by
                // clipped instead.
                String shown = field.text + (field == focus ? "_" : "");
                while (field == focus && field_22793.method_1727(shown) > fieldWidth - 4) {
                    shown = shown.substring(1);
                }
                drawText(context, clipped(shown, fieldWidth - 4), fieldX + 2, rowY + 3, field == focus ? GOLD : TEXT);
                addClick(fieldX, rowY, fieldWidth, 14, () -> {
                    if (field.options != null) {
                        // Options fields cycle instead of taking focus. With options item, xp and
                        // text xp: (1 + 1) % 2 = 0 gives item. Text not in the options gives
                        // indexOf -1, which selects the first option.
                        field.text = field.options[(Arrays.asList(field.options).indexOf(field.text) + 1) % field.options.length];
                    } else {
                        focus = field;
                    }
                });
                fieldX += fieldWidth + 2;
            }
            // Reward rows get a remove button; row 0, the pool name, never does.
            if (poolForm && r > 0) {
                smallButton(context, fieldX, rowY, 14, "×", RED, () -> {
                    // Focus is cleared because it may belong to the removed row; the next render
                    // clamps scroll to the shorter form.
                    form.remove(row);
                    focus = null;
                });
            }
        }
        int buttonY = y + 160;
        panelButton(context, x, buttonY, 52, 17, "确定", GREEN, this::confirm);
        panelButton(context, x + 58, buttonY, 52, 17, "取消", TEXT, this::closeForm);
        if (poolForm) {
            // Adds an item reward row with an empty item and count 1.
            panelButton(context, x + 116, buttonY, 58, 17, "加奖励", GOLD, () -> addRewardRow(new RewardEntry("item", "", 1, 0)));
        }
        // Suggestions appear only for a focused field with a choices supplier, which here means
        // the task target row and the item column of reward rows.
        if (focus != null && focus.choices != null) {
            // Starts right of the widest form row: a reward row's fields end at x + 206, and its
            // 14-pixel remove button ends at x + 220.
            int choiceX = x + 224;
            drawText(context, "可选目标", choiceX, y + 18, GOLD);
            // The filter is lowercased, but ids are matched as given while names are lowercased.
            // An empty filter matches every choice, so the first nine are listed.
            String filter = focus.text.trim().toLowerCase(Locale.ROOT);
            int shownChoices = 0;
            for (TargetChoice choice : focus.choices.get()) {
                if (shownChoices < 9 && (choice.id().contains(filter) || choice.name().toLowerCase(Locale.ROOT).contains(filter))) {
                    int rowY = y + 32 + shownChoices++ * 14;
                    // The display drops the minecraft: prefix, but a click stores the full id.
                    drawText(context, clipped(choice.id().replace("minecraft:", ""), width - 226), choiceX, rowY, TEAL);
                    // Captured so the click sets the field that was focused when the list was
                    // drawn.
                    Field target = focus;
                    addClick(choiceX, rowY - 2, width - 224, 13, () -> target.text = choice.id());
                }
            }
        }
    }

    private void openTask(List<TaskEntry> list, int index) {
        // A new task starts as kill_entity and combat with amount 1 and empty text elsewhere.
        TaskEntry task = index < 0 ? new TaskEntry("", "", "", "kill_entity", "combat", "", 1, "", "", List.of()) : list.get(index);
        String[] values = {task.id(), task.title(), task.description(), task.type(), task.category(), task.target(),
                String.valueOf(task.amount()), task.rewardPool(), task.reputation()};
        openForm(index < 0 ? "新增任务" : "编辑任务：" + task.id(), false);
        for (int i = 0; i < values.length; i++) {
            // Rows 3 and 4, type and category, get their option lists; the rest are free text.
            form.add(new Field[]{new Field(TASK_LABELS[i], values[i], i == 3 ? TYPES : i == 4 ? CATEGORIES : null, 0, null)});
        }
        Field type = form.get(3)[0];
        // The supplier reads the type field's text on each draw, so cycling the type switches
        // suggestions at once. Types with no list, such as fishing, get none.
        form.get(5)[0].choices = () -> switch (type.text) {
            case "kill_entity" -> snapshot.entityChoices();
            case "mine_block", "harvest_crop" -> snapshot.blockChoices();
            case "submit_item" -> snapshot.itemChoices();
            case "explore_biome" -> snapshot.biomeChoices();
            default -> List.of();
        };
        // Reads the form at confirm time. An amount that does not parse becomes 0 through number,
        // and direct rewards are copied unchanged from the original task because the form has no
        // row for them.
        apply = () -> {
            TaskEntry edited = new TaskEntry(value(0, 0), value(1, 0), value(2, 0), value(3, 0), value(4, 0), value(5, 0),
                    number(value(6, 0)), value(7, 0), value(8, 0), task.directRewards());
            // Index -1 appends; any other index replaces the entry in place.
            put(list, index, edited);
        };
    }

    private void openPool(List<RewardPoolEntry> list, int index, String source) {
        RewardPoolEntry pool = index < 0 ? new RewardPoolEntry("", List.of(), source, true) : list.get(index);
        openForm(index < 0 ? "新增奖励池" : "编辑奖励池：" + pool.name(), true);
        form.add(new Field[]{new Field("名称", pool.name(), null, 0, null)});
        // One reward row per existing reward, after the name row.
        pool.rewards().forEach(this::addRewardRow);
        apply = () -> {
            List<RewardEntry> rewards = new ArrayList<>();
            // Row 0 is the name, so rewards start at row 1: column 0 is the type, 1 the item, 2
            // the amount.
            for (int row = 1; row < form.size(); row++) {
                int amount = number(value(row, 2));
                // An xp row ignores the item column: a row of xp, empty and 25 becomes
                // RewardEntry("xp", "", 0, 25). An item row's amount becomes its count.
                rewards.add("xp".equals(value(row, 0)) ? new RewardEntry("xp", "", 0, amount) : new RewardEntry("item", value(row, 1), amount, 0));
            }
            put(list, index, new RewardPoolEntry(value(0, 0), rewards, source, true));
        };
    }

    private void addRewardRow(RewardEntry reward) {
        // The third column shows amount for xp rewards and count for item rewards, matching how
        // apply reads it back.
        boolean xp = "xp".equals(reward.type());
        form.add(new Field[]{
                new Field("奖励", xp ? "xp" : "item", REWARD_TYPES, 30, null),
                new Field("", reward.item(), null, 100, snapshot::itemChoices),
                new Field("", String.valueOf(xp ? reward.amount() : reward.count()), null, 30, null)});
    }

    private void openForm(String title, boolean pool) {
        form = new ArrayList<>();
        formTitle = title;
        poolForm = pool;
        focus = null;
        // Each new form starts at the top with nothing focused.
        scroll = 0;
    }

    private void confirm() {
        // apply runs before closeForm, because apply reads form and closeForm sets it to null.
        apply.run();
        closeForm();
    }

    private void closeForm() {
        form = null;
        focus = null;
        scroll = 0;
    }

    private static <T> void put(List<T> list, int index, T value) {
        if (index < 0) {
            list.add(value);
        } else {
            list.set(index, value);
        }
    }

    private String value(int row, int column) {
        // Values are trimmed, so surrounding spaces never reach the saved entries.
        return form.get(row)[column].text.trim();
    }

    /**
     * Examples: "12" gives 12, while "", "abc" or a value beyond int range gives 0.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    private static String rewardSummary(RewardPoolEntry pool) {
        List<String> parts = new ArrayList<>();
        for (RewardEntry reward : pool.rewards()) {
            // A diamond count of 2 shows as diamond×2 and an xp amount of 30 as XP 30; parts are
            // joined with a full-width comma.
            parts.add("xp".equals(reward.type()) ? "XP " + reward.amount() : reward.item().replace("minecraft:", "") + "×" + reward.count());
        }
        return String.join("，", parts);
    }

    private void save() {
        // Sends all four working lists together with the snapshot's reward profile.
        send(new BountyEditorNetworking.SavePayload(tasks.get(0), tasks.get(1), pools.get(0), pools.get(1), snapshot.rewardProfile()));
    }

    private static void send(class_8710 payload) {
        // Sends only when the client can send this payload's type; otherwise the click does
        // nothing.
        if (ClientPlayNetworking.canSend(payload.method_56479())) {
            ClientPlayNetworking.send(payload);
        }
    }

    private void closeScreen() {
        // Skipped when field_22787 is null.
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    private void drawText(class_332 context, String text, int x, int y, int color) {
        context.method_51433(field_22793, text, x, y, color, false);
    }

    private int drawWrapped(class_332 context, String text, int x, int y, int width, int color, int maxLines) {
        // Wraps to the given width. Only the first maxLines lines are drawn, 10 pixels apart, and
        // the height used is returned: 3 wrapped lines with maxLines 2 draw 2 and return 20.
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(text), width);
        int count = Math.min(maxLines, lines.size());
        for (int index = 0; index < count; index++) {
            context.method_51430(field_22793, lines.get(index), x, y + index * 10, color, false);
        }
        return count * 10;
    }

    private String clipped(String text, int maxWidth) {
        // Null becomes an empty string, so callers can pass optional text.
        String safe = text == null ? "" : text;
        if (field_22793.method_1727(safe) <= maxWidth) {
            return safe;
        }
        int end = safe.length();
        // Shortens from the end until the text plus the ellipsis fits. If nothing fits, only the
        // ellipsis is returned.
        while (end > 0 && field_22793.method_1727(safe.substring(0, end) + "…") > maxWidth) {
            end--;
        }
        return safe.substring(0, end) + "…";
    }

    private void drawSectionTitle(class_332 context, String title, int x, int y) {
        drawText(context, title, x, y, GOLD);
        context.method_25294(x, y + 13, x + 250, y + 14, 1728041834);
    }

    private void panelButton(class_332 context, int x, int y, int width, int height, String label, int color, Runnable action) {
        context.method_25294(x, y, x + width, y + height, -1437982952);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 1983127826);
        // Centres the label: for height 17, the text starts (17 - 8) / 2 = 4 pixels down.
        drawText(context, label, x + (width - field_22793.method_1727(label)) / 2, y + (height - 8) / 2, color);
        addClick(x, y, width, height, action);
    }

    private void smallButton(class_332 context, int x, int y, int width, String label, int color, Runnable action) {
        context.method_25294(x, y, x + width, y + 14, -1437982952);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 13, -2008408296);
        drawText(context, label, x + (width - field_22793.method_1727(label)) / 2, y + 3, color);
        addClick(x, y, width, 14, action);
    }

    private void addClick(int x, int y, int width, int height, Runnable action) {
        clickAreas.add(new ClickArea(x, y, width, height, action));
    }

    /**
     * One editable cell of a form row. options makes it cycle on click instead of taking focus,
     * width 0 means 160 pixels, and choices supplies target suggestions while it is focused.
     */
    private static final class Field {
        private final String label;
        private final String[] options;
        private final int width;
        private String text;
        private Supplier<List<TargetChoice>> choices;

        private Field(String label, String text, String[] options, int width, Supplier<List<TargetChoice>> choices) {
            this.label = label;
            this.text = text == null ? "" : text;
            this.options = options;
            this.width = width;
            this.choices = choices;
        }
    }

    /**
     * A clickable rectangle recorded during render and tested in the click handler.
     */
    private record ClickArea(int x, int y, int width, int height, Runnable action) {
    }
}
