/*
 * Draws a client-side bounty panel from a BountyGuiSnapshot and turns clicks on it into action
 * packets sent to the server. Each render clears clickAreas, then every button, card and nav row
 * adds its rectangle and action while it is drawn. Clicks and hover tooltips then search that list
 * from the end, so whatever was drawn last wins. The page field picks the routine that fills the
 * content area. The four task-list pages share scrolling code through per-page offset fields,
 * which are clamped against the current snapshot. updateSnapshot swaps in new data and looks up
 * the open detail task again by id.
 */
package com.example.dailybounty.client.gui;

import com.example.dailybounty.gui.BountyGuiSnapshot;
import com.example.dailybounty.network.BountyGuiNetworking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class BountyPanelScreen extends class_437 {
    /**
     * All panel tiles are read as 16x16 cuts from a sheet that tileTexture and the blit calls
     * treat as 256x256.
     */
    private static final class_2960 PANEL_TEXTURE = class_2960.method_60655("daily_bounty", "textures/gui/bounty_panel.png");
    /**
     * The button sheet is treated as 64x20 and cut into 5px corners, edge strips and a centre
     * patch by drawButtonTexture.
     */
    private static final class_2960 BUTTON_TEXTURE = class_2960.method_60655("daily_bounty", "textures/gui/bounty_button.png");
    /**
     * The icon strip is treated as 160x16, which is ten 16px icons side by side, indexed by
     * drawCategoryIcon.
     */
    private static final class_2960 ICONS_TEXTURE = class_2960.method_60655("daily_bounty", "textures/gui/bounty_icons.png");
    /**
     * These are upper bounds only: panelWidth and panelHeight shrink toward 220x150 when the
     * window is smaller.
     */
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 260;
    private static final int NAV_WIDTH = 86;
    private static final int HEADER_HEIGHT = 34;
    private static final int BOTTOM_HEIGHT = 28;
    /**
     * A card is 43px tall and a new card starts every 47px, which leaves a 4px gap;
     * taskListContentHeight relies on both values.
     */
    private static final int TASK_CARD_HEIGHT = 43;
    private static final int TASK_CARD_STEP = 47;
    /**
     * This is the number of pixels scrolled per wheel notch. It is also the minimum step when a
     * small wheel delta rounds to zero.
     */
    private static final int SCROLL_STEP = 32;
    /**
     * These are packed color ints passed straight to the fill and text calls. Only their roles as
     * text, accent and state colors are used here.
     */
    private static final int TEXT = -1451853;
    private static final int MUTED = -4676998;
    private static final int DARK = -13953267;
    private static final int GOLD = -11414;
    private static final int GREEN = -10102647;
    private static final int TEAL = -11217231;
    private static final int RED = -38051;
    private static final int GRAY = -7371145;

    private static final int CARD = -2008863976;
    private static final int CARD_DARK = 1714428686;

    /**
     * Matches one whole reward part that names experience, case-insensitively, in English or the
     * listed Chinese forms, with an optional x, × or colon before the digits. For example "xp 30"
     * or "XP:30" gives group 1 = "30".
     */
    private static final Pattern XP_REWARD_PATTERN = Pattern.compile("(?i)^(?:xp|experience|经验值?|经验)\\s*[x×:]?\\s*(\\d+)$");
    /**
     * The lazy name plus \s* means spaces before the multiplier do not end up in group 1. For
     * example "minecraft:diamond x2" gives group 1 "minecraft:diamond" and group 2 "2".
     */
    private static final Pattern ITEM_REWARD_PATTERN = Pattern.compile("^(.+?)\\s*[x×]\\s*(\\d+)$");
    /**
     * Keys must be lower case, because formatItemNameForGui lowercases the id before the lookup.
     * Map.ofEntries gives an immutable map and rejects duplicate keys when the class is
     * initialized.
     */
    private static final Map<String, String> ITEM_NAMES = Map.ofEntries(
            Map.entry("minecraft:iron_ingot", "铁锭"),
            Map.entry("minecraft:gold_ingot", "金锭"),
            Map.entry("minecraft:emerald", "绿宝石"),
            Map.entry("minecraft:diamond", "钻石"),
            Map.entry("minecraft:redstone", "红石"),
            Map.entry("minecraft:lapis_lazuli", "青金石"),
            Map.entry("minecraft:coal", "煤炭"),
            Map.entry("minecraft:torch", "火把"),
            Map.entry("minecraft:arrow", "箭"),
            Map.entry("minecraft:bread", "面包"),
            Map.entry("minecraft:cooked_beef", "熟牛排"),
            Map.entry("minecraft:cooked_porkchop", "熟猪排"),
            Map.entry("minecraft:cooked_chicken", "熟鸡肉"),
            Map.entry("minecraft:cooked_mutton", "熟羊肉"),
            Map.entry("minecraft:golden_carrot", "金胡萝卜"),
            Map.entry("minecraft:bone_meal", "骨粉"),
            Map.entry("minecraft:oak_log", "橡木原木"),
            Map.entry("minecraft:spruce_log", "云杉原木"),
            Map.entry("minecraft:birch_log", "白桦原木"),
            Map.entry("minecraft:jungle_log", "丛林原木"),
            Map.entry("minecraft:acacia_log", "金合欢原木"),
            Map.entry("minecraft:dark_oak_log", "深色橡木原木"),
            Map.entry("minecraft:mangrove_log", "红树原木"),
            Map.entry("minecraft:cherry_log", "樱花原木"),
            Map.entry("minecraft:stone", "石头"),
            Map.entry("minecraft:cobblestone", "圆石"),
            Map.entry("minecraft:wheat", "小麦"),
            Map.entry("minecraft:wheat_seeds", "小麦种子"),
            Map.entry("minecraft:carrot", "胡萝卜"),
            Map.entry("minecraft:potato", "马铃薯"),
            Map.entry("minecraft:beetroot", "甜菜根"),
            Map.entry("minecraft:pumpkin", "南瓜"),
            Map.entry("minecraft:melon_slice", "西瓜片"),
            Map.entry("minecraft:rotten_flesh", "腐肉"),
            Map.entry("minecraft:string", "线"),
            Map.entry("minecraft:leather", "皮革"),
            Map.entry("minecraft:paper", "纸"),
            Map.entry("minecraft:book", "书")
    );

    /**
     * Every draw routine dereferences this without a null check, so a snapshot must be supplied
     * before the first render.
     */
    private BountyGuiSnapshot snapshot;
    private Page page = Page.OVERVIEW;
    /**
     * This is a TaskEntry taken from an earlier snapshot. updateSnapshot swaps it for the entry
     * with the same id in the new data, or for null if none exists.
     */
    private BountyGuiSnapshot.TaskEntry detailTask;
    /**
     * This is where the detail page's return button goes. openDetail sets it from the task's
     * period.
     */
    private Page detailBackPage = Page.DAILY;
    /**
     * The history page number is 1-based. drawHistory clamps it on every frame, so the prev/next
     * actions can step it freely.
     */
    private int historyPage = 1;
    /**
     * Each offset counts the pixels scrolled down within one list page. Each is held between 0 and
     * that list's maxScrollOffset.
     */
    private int dailyScrollOffset;
    private int weeklyScrollOffset;
    private int claimableScrollOffset;
    private int todoScrollOffset;
    /**
     * This is a rectangle that addClick intersects every new click area with. It is unbounded by
     * default and is narrowed only while drawScrollableTasks draws a list.
     */
    private int clickClipLeft = Integer.MIN_VALUE;
    private int clickClipTop = Integer.MIN_VALUE;
    private int clickClipRight = Integer.MAX_VALUE;
    private int clickClipBottom = Integer.MAX_VALUE;
    /**
     * The list is rebuilt from empty on every render, in drawing order. mouse clicks and drawHover
     * read it from the end.
     */
    private final List<ClickArea> clickAreas = new ArrayList<>();

    public BountyPanelScreen(BountyGuiSnapshot snapshot) {
        super(class_2561.method_43470("每日悬赏"));
        this.snapshot = snapshot;
    }

    /**
     * Called when new data arrives while the screen is open. The detail task is matched by id
     * because the old TaskEntry object carries stale progress and status. If the id is no longer
     * in the daily or weekly lists, the view falls back to the overview. The offsets are clamped
     * because the lists may have shrunk.
     */
    public void updateSnapshot(BountyGuiSnapshot snapshot) {
        this.snapshot = snapshot;
        if (this.detailTask != null) {
            this.detailTask = allTasks().stream()
                    .filter(task -> task.id().equals(this.detailTask.id()))
                    .findFirst()
                    .orElse(null);
            if (this.detailTask == null) {
                this.page = Page.OVERVIEW;
            }
        }
        // Without this clamp a shorter list could keep an offset past its end until the next frame
        // or wheel event.
        clampAllScrollOffsets();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The order matters. clickAreas is cleared before anything registers into it. The content is
     * drawn between the header and nav and the bottom bar. drawHover runs last, so it sees every
     * area from this frame and its tooltip is painted over everything else.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // This dims the whole screen. The same two fields give the sizes that left() and top() use
        // to center the panel.
        context.method_25294(0, 0, field_22789, field_22790, -1610612736);
        clickAreas.clear();

        int x = left();
        int y = top();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();

        drawPanel(context, x, y);
        drawHeader(context, x, y);
        drawNav(context, x, y);

        // For a 420x260 panel this gives content at x+100, y+44, with width 420-86-28 = 306 and
        // height 260-34-28-18 = 180.
        int contentX = x + NAV_WIDTH + 14;
        int contentY = y + HEADER_HEIGHT + 10;
        int contentW = Math.max(80, panelWidth - NAV_WIDTH - 28);
        int contentH = Math.max(40, panelHeight - HEADER_HEIGHT - BOTTOM_HEIGHT - 18);

        // Clamped on every frame as well as on update, because a window resize changes the
        // viewport height and so the maximum offset.
        clampAllScrollOffsets();
        // Content drawing is confined to the content box plus a 2px margin. The finally block
        // closes it with method_44380 even if a page routine throws.
        context.method_44379(contentX - 2, contentY - 2, contentX + contentW + 2, contentY + contentH + 2);
        try {
            switch (page) {
                case OVERVIEW -> drawOverview(context, contentX, contentY, contentW);
                case DAILY -> drawTaskList(context, contentX, contentY, contentW, contentH, snapshot.dailyTasks(), "每日任务");
                case WEEKLY -> drawTaskList(context, contentX, contentY, contentW, contentH, snapshot.weeklyTasks(), "每周任务");
                case DETAIL -> drawDetail(context, contentX, contentY, contentW);
                case CLAIMABLE -> drawClaimable(context, contentX, contentY, contentW, contentH);
                case TODO -> drawTodo(context, contentX, contentY, contentW, contentH);
                case STATS -> drawStats(context, contentX, contentY, contentW);
                case HISTORY -> drawHistory(context, contentX, contentY, contentW);
                case NOTIFY -> drawNotify(context, contentX, contentY, contentW);
                case HELP -> drawHelp(context, contentX, contentY, contentW);
            }
        } finally {
            context.method_44380();
        }

        // The bottom bar is drawn after the content region is closed, so its buttons are never cut
        // off by it.
        drawBottomBar(context, x, y);
        drawHover(context, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the primary button triggers panel actions. Any other button goes to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // Later areas are drawn on top, so they get the click first
        for (int i = clickAreas.size() - 1; i >= 0; i--) {
            ClickArea area = clickAreas.get(i);
            // The action may change page or state, but the method returns right away, so the
            // now-stale list is not used again before the next render rebuilds it.
            if (area.contains(mouseX, mouseY)) {
                area.action().run();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Wheel events scroll only on the four task-list pages, and only with the cursor inside
        // the list viewport. Other events keep the superclass behavior.
        if (!isScrollableTaskPage(page) || !isMouseOverTaskViewport(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // This is recomputed from the page's current tasks so it agrees with what
        // drawScrollableTasks will draw next frame.
        int maxScroll = maxScrollOffset(taskListContentHeight(tasksForPage(page)), taskViewportHeight());
        // When the list fits, the event is reported as unhandled and the superclass is not called.
        if (maxScroll <= 0) {
            return false;
        }

        // The sign is flipped so a positive (upward) wheel amount moves toward the top. For
        // example 1.0 gives -32. A value of 0.01 rounds to 0, and the next branch forces it to -32
        // so small touchpad deltas still move the list.
        int delta = (int) Math.round(-verticalAmount * SCROLL_STEP);
        if (delta == 0 && verticalAmount != 0.0) {
            delta = verticalAmount > 0.0 ? -SCROLL_STEP : SCROLL_STEP;
        }
        // The new offset is held between 0 and maxScroll, so scrolling past either end stops at
        // the boundary.
        setScrollOffset(page, Math.max(0, Math.min(maxScroll, getScrollOffset(page) + delta)));
        return true;
    }

    /**
     * Builds a nine-slice frame. First comes a solid base. Then the centre and the four edges are
     * tiled from 16px cuts, and the corners are copied from the sheet's four corners, at (0,0),
     * (240,0), (0,240) and (240,240). Last come a translucent inner overlay inset by 10px and a
     * 2px divider just right of the navigation column.
     */
    private void drawPanel(class_332 context, int x, int y) {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        context.method_25294(x, y, x + panelWidth, y + panelHeight, -14609911);
        // The centre starts 16px in on every side, so it fills exactly the area the edges and
        // corners leave open.
        tileTexture(context, PANEL_TEXTURE, x + 16, y + 16, panelWidth - 32, panelHeight - 32, 80, 80, 16, 16, 256, 256);
        tileTexture(context, PANEL_TEXTURE, x + 16, y, panelWidth - 32, 16, 32, 8, 16, 16, 256, 256);
        tileTexture(context, PANEL_TEXTURE, x + 16, y + panelHeight - 16, panelWidth - 32, 16, 32, 224, 16, 16, 256, 256);
        tileTexture(context, PANEL_TEXTURE, x, y + 16, 16, panelHeight - 32, 0, 32, 16, 16, 256, 256);
        tileTexture(context, PANEL_TEXTURE, x + panelWidth - 16, y + 16, 16, panelHeight - 32, 224, 32, 16, 16, 256, 256);
        context.method_25290(PANEL_TEXTURE, x, y, 0.0F, 0.0F, 16, 16, 256, 256);
        context.method_25290(PANEL_TEXTURE, x + panelWidth - 16, y, 240.0F, 0.0F, 16, 16, 256, 256);
        context.method_25290(PANEL_TEXTURE, x, y + panelHeight - 16, 0.0F, 240.0F, 16, 16, 256, 256);
        context.method_25290(PANEL_TEXTURE, x + panelWidth - 16, y + panelHeight - 16, 240.0F, 240.0F, 16, 16, 256, 256);
        context.method_25294(x + 10, y + 10, x + panelWidth - 10, y + panelHeight - 10, -1440870392);
        context.method_25294(x + NAV_WIDTH + 6, y + HEADER_HEIGHT, x + NAV_WIDTH + 8, y + panelHeight - 14, -2008338923);
    }

    private void drawHeader(class_332 context, int x, int y) {
        int panelWidth = panelWidth();
        drawText(context, "每日悬赏 / Daily Bounty", x + 18, y + 12, GOLD);
        String rank = snapshot.rankTitle() + "  声望 " + snapshot.reputationTotal();
        // Right-aligned 44px from the edge, so it ends before the 18px close button placed at
        // panelWidth-28.
        drawRightText(context, rank, x + panelWidth - 44, y + 12, TEAL);
        // Closing is guarded on field_22787 being non-null, the same check used by the bottom-bar
        // close button.
        smallButton(context, x + panelWidth - 28, y + 8, 18, 18, "×", RED, "关闭", () -> {
            if (field_22787 != null) {
                field_22787.method_1507(null);
            }
        });
    }

    /**
     * Draws the nine fixed navigation rows, 20px apart and 17px tall. The selected row gets
     * brighter fills and gold text. DETAIL is not listed; it is reached only through openDetail.
     */
    private void drawNav(class_332 context, int x, int y) {
        int navX = x + 13;
        int navY = y + HEADER_HEIGHT + 9;
        int navWidth = NAV_WIDTH - 18;
        int navHeight = 17;
        Page[] pages = {
                Page.OVERVIEW,
                Page.DAILY,
                Page.WEEKLY,
                Page.CLAIMABLE,
                Page.TODO,
                Page.STATS,
                Page.HISTORY,
                Page.NOTIFY,
                Page.HELP
        };
        for (int i = 0; i < pages.length; i++) {
            Page navPage = pages[i];
            int rowY = navY + i * 20;
            boolean selected = this.page == navPage;
            context.method_25294(navX, rowY, navX + navWidth, rowY + navHeight, selected ? -1334162146 : 1512839693);
            context.method_25294(navX, rowY + navHeight - 1, navX + navWidth, rowY + navHeight, selected ? -1140862102 : 1430202130);
            context.method_25294(navX, rowY, navX + 2, rowY + navHeight, selected ? -855649430 : 1144989458);
            drawText(context, navPage.label(), navX + 8, rowY + 5, selected ? GOLD : MUTED);
            // Switching pages also drops detailTask, so a later return to DETAIL cannot show a
            // task that was left behind.
            addClick(navX, rowY, navWidth, navHeight, "切换到 " + navPage.label(), () -> {
                this.page = navPage;
                this.detailTask = null;
            });
        }
    }

    /**
     * Three stat cards share the width with two 8px gaps. For width 306 each card is (306-16)/3 =
     * 96px, placed at x, x+104 and x+208. Below them come the rank lines, the next-step box from
     * y+98 to y+152, and up to two history lines.
     */
    private void drawOverview(class_332 context, int x, int y, int width) {
        drawSectionTitle(context, "总览", x, y);
        int gap = 8;
        int cardWidth = (width - gap * 2) / 3;
        drawStatCard(context, x, y + 20, cardWidth, "今日任务", snapshot.dailyCompleted() + "/" + snapshot.dailyTotal(), GOLD);
        drawStatCard(context, x + cardWidth + gap, y + 20, cardWidth, "本周任务", snapshot.weeklyCompleted() + "/" + snapshot.weeklyTotal(), TEAL);
        drawStatCard(context, x + (cardWidth + gap) * 2, y + 20, cardWidth, "可领取", String.valueOf(snapshot.claimable()), GREEN);

        drawClippedText(context, "等级：" + snapshot.rankTitle(), x, y + 70, width, TEXT);
        String next = snapshot.highestRank()
                ? "下一等级：已达到最高等级"
                : "下一等级：" + snapshot.nextRankTitle() + "（还差 " + snapshot.nextRankRemaining() + " 声望）";
        drawClippedText(context, next, x, y + 82, width, MUTED);

        drawNextStep(context, x, y + 98, width);
        drawText(context, "最近记录", x, y + 164, GOLD);
        if (snapshot.history().isEmpty()) {
            drawClippedText(context, "暂无领取历史，完成并领取悬赏后会显示在这里。", x, y + 178, width, GRAY);
        } else {
            // Shows at most the first two history entries, in the order the snapshot lists them.
            for (int index = 0; index < Math.min(2, snapshot.history().size()); index++) {
                BountyGuiSnapshot.HistoryEntry entry = snapshot.history().get(index);
                drawClippedText(context, entry.time() + "  " + entry.title() + "  +" + entry.reputation() + " 声望", x, y + 178 + index * 12, width, MUTED);
            }
        }
    }

    /**
     * Picks one of three suggestions in a fixed priority order: claimable rewards first, then
     * unfinished tasks, then everything done. The left accent turns green only when rewards are
     * waiting.
     */
    private void drawNextStep(class_332 context, int x, int y, int width) {
        context.method_25294(x, y, x + width, y + 54, 1883450136);
        context.method_25294(x, y, x + 3, y + 54, snapshot.claimable() > 0 ? GREEN : GOLD);
        int unfinished = unfinishedTaskCount();
        if (snapshot.claimable() > 0) {
            drawText(context, "下一步：有 " + snapshot.claimable() + " 个奖励可领取", x + 10, y + 8, GREEN);
            drawClippedText(context, "先领取奖励，再继续推进新的悬赏。", x + 10, y + 21, width - 20, MUTED);
            // Global actions send an empty taskId. The screen state changes only when the server
            // answers with a new snapshot.
            panelButton(context, x + 10, y + 32, 76, 17, "领取全部", GREEN, "领取全部可领取奖励", () -> sendAction("claim_all", ""), ButtonStyle.PRIMARY);
            panelButton(context, x + 94, y + 32, 62, 17, "可领取", TEXT, "查看可领取奖励", () -> page = Page.CLAIMABLE, ButtonStyle.NORMAL);
        } else if (unfinished > 0) {
            drawText(context, "下一步：继续完成今日/本周悬赏", x + 10, y + 8, GOLD);
            drawClippedText(context, "还有 " + unfinished + " 个任务未完成，打开列表查看目标和奖励。", x + 10, y + 21, width - 20, MUTED);
            panelButton(context, x + 10, y + 32, 76, 17, "每日任务", GOLD, "查看今日悬赏", () -> page = Page.DAILY, ButtonStyle.NORMAL);
            panelButton(context, x + 94, y + 32, 76, 17, "每周任务", TEAL, "查看本周悬赏", () -> page = Page.WEEKLY, ButtonStyle.NORMAL);
        } else {
            drawText(context, "下一步：今日悬赏已完成", x + 10, y + 8, TEAL);
            drawClippedText(context, "可以查看领取历史，或等待 daily / weekly 刷新。", x + 10, y + 21, width - 20, MUTED);
            panelButton(context, x + 10, y + 32, 62, 17, "历史", TEXT, "查看领取记录", () -> page = Page.HISTORY, ButtonStyle.NORMAL);
            panelButton(context, x + 80, y + 32, 62, 17, "统计", TEXT, "查看声望统计", () -> page = Page.STATS, ButtonStyle.SECONDARY);
        }
    }

    /**
     * Uses the current page as the scroll key, so it must only be called while page is DAILY or
     * WEEKLY. That is how render calls it.
     */
    private void drawTaskList(class_332 context, int x, int y, int width, int contentHeight, List<BountyGuiSnapshot.TaskEntry> tasks, String title) {
        drawSectionTitle(context, title, x, y);
        if (tasks.isEmpty()) {
            drawEmpty(context, x, y + 36, "当前没有可显示任务。");
            return;
        }
        // The viewport is the content height minus the 20px title, with a minimum of 24. This
        // matches taskViewportHeight, so the wheel limits and the drawn list agree.
        drawScrollableTasks(context, x, y + 20, width, Math.max(24, contentHeight - 20), tasks, page, TaskCardMode.LIST);
    }

    private void drawTaskCard(class_332 context, int x, int y, int width, int height, BountyGuiSnapshot.TaskEntry task, TaskCardMode mode) {
        int color = task.claimed() ? 1715484202 : task.claimable() ? -2142602442 : CARD;
        boolean hasClaim = task.claimable() && (mode == TaskCardMode.LIST || mode == TaskCardMode.CLAIMABLE);
        boolean hasSubmit = mode == TaskCardMode.LIST && task.unfinished() && "submit_item".equals(task.typeKey());
        boolean hasDetail = mode == TaskCardMode.TODO;
        boolean hasButton = hasClaim || hasSubmit || hasDetail;
        int buttonWidth = hasSubmit ? 58 : 44;
        int textRight = x + width - (hasButton ? buttonWidth + 14 : 8);

        context.method_25294(x, y, x + width, y + height, color);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, task.claimable() ? 573819298 : 337776906);
        context.method_25294(x, y, x + 4, y + height, colorForTask(task));

        drawCategoryIcon(context, task.categoryKey(), x + 6, y + 6);
        drawClippedText(context, task.title(), x + 28, y + 5, Math.max(40, textRight - (x + 28) - 54), task.claimable() ? GREEN : task.claimed() ? GRAY : TEXT);
        drawRightText(context, task.status(), textRight, y + 5, statusColor(task));
        drawClippedText(context, task.goal(), x + 28, y + 17, Math.max(40, textRight - (x + 28)), MUTED);
        String progress = task.current() + "/" + task.amount();
        // The reward line's width is reduced by the measured progress text plus 8px, so the
        // clipped reward never runs under the right-aligned progress.
        int rewardWidth = Math.max(40, textRight - (x + 28) - field_22793.method_1727(progress) - 8);
        drawClippedText(context, "奖励：" + formatRewardSummaryForGui(task.rewardSummary()), x + 28, y + 29, rewardWidth, GOLD);
        drawRightText(context, progress, textRight, y + 29, TEXT);
        // The whole card is registered before its button. Because lookups run from the end of the
        // list, a click on the button triggers the button rather than the card.
        addClick(x, y, width, height, buildTaskTooltip(task), () -> openDetail(task));

        if (hasClaim) {
            panelButton(context, x + width - buttonWidth - 6, y + 23, buttonWidth, 16, "领取", GREEN, "领取该任务奖励", () -> sendAction("claim", task.id()), ButtonStyle.PRIMARY);
        } else if (hasSubmit) {
            panelButton(context, x + width - buttonWidth - 6, y + 23, buttonWidth, 16, "提交物品", GOLD, "提交背包中的目标物品", () -> sendAction("submit", task.id()), ButtonStyle.PRIMARY);
        } else if (hasDetail) {
            panelButton(context, x + width - buttonWidth - 6, y + 23, buttonWidth, 16, "详情", TEXT, "查看任务详情", () -> openDetail(task), ButtonStyle.SECONDARY);
        }
    }

    private void drawDetail(class_332 context, int x, int y, int width) {
        // Covers a DETAIL page with no task set, for example when no match was found.
        if (detailTask == null) {
            drawEmpty(context, x, y + 36, "该任务已经变化，请返回任务列表刷新。");
            return;
        }
        BountyGuiSnapshot.TaskEntry task = detailTask;
        drawSectionTitle(context, "任务详情", x, y);
        drawClippedText(context, task.title(), x, y + 20, width - 74, task.claimable() ? GREEN : TEXT);
        drawStatusTag(context, x + width - 66, y + 18, 62, task.status(), statusColor(task));

        drawText(context, "目标", x, y + 42, GOLD);
        // The goal may wrap to two 10px lines, which fit before the progress label at y+78. The
        // reward block below allows three lines before the buttons at y+156.
        drawWrapped(context, task.goal(), x + 6, y + 55, width - 12, GREEN, 2);
        drawText(context, "进度", x, y + 78, GOLD);
        drawClippedText(context, task.current() + "/" + task.amount() + "    " + periodName(task.period()) + " / " + task.category() + " / " + task.typeName(), x + 6, y + 91, width - 12, TEXT);
        drawText(context, "奖励", x, y + 108, GOLD);
        drawWrapped(context, formatRewardSummaryForGui(task.rewardSummary()) + "    声望：+" + task.reputation(), x + 6, y + 121, width - 12, GOLD, 3);

        int actionY = y + 156;
        if (task.claimable()) {
            panelButton(context, x, actionY, 82, 18, "领取奖励", GREEN, "领取该任务奖励", () -> sendAction("claim", task.id()), ButtonStyle.PRIMARY);
        }
        if (task.unfinished() && "submit_item".equals(task.typeKey())) {
            // The submit button moves 90px right when a claim button already occupies the left
            // slot.
            panelButton(context, task.claimable() ? x + 90 : x, actionY, 82, 18, "提交物品", GOLD, "提交背包中的目标物品", () -> sendAction("submit", task.id()), ButtonStyle.PRIMARY);
        }
        // Returns to the page recorded by openDetail rather than always going to the overview.
        panelButton(context, x + width - 72, actionY, 72, 18, "返回列表", TEXT, "返回上一页", () -> {
            page = detailBackPage;
            detailTask = null;
        }, ButtonStyle.SECONDARY);

        int techY = y + 181;
        drawClippedText(context, "taskId：" + task.id(), x, techY, width, GRAY);
        drawClippedText(context, "target：" + task.target() + "    rewardProfile：" + snapshot.rewardProfile(), x, techY + 11, width, GRAY);
        drawClippedText(context, "rewardPool：" + task.rewardSource(), x, techY + 22, width, GRAY);
    }

    /**
     * This filter and order match tasksForPage(CLAIMABLE), which the wheel handler and clamp use,
     * so all three see the same list length.
     */
    private void drawClaimable(class_332 context, int x, int y, int width, int contentHeight) {
        drawSectionTitle(context, "可领取奖励", x, y);
        List<BountyGuiSnapshot.TaskEntry> tasks = allTasks().stream().filter(BountyGuiSnapshot.TaskEntry::claimable).toList();
        if (tasks.isEmpty()) {
            drawEmpty(context, x, y + 38, "当前没有可领取奖励。");
            return;
        }
        drawScrollableTasks(context, x, y + 20, width, Math.max(24, contentHeight - 20), tasks, Page.CLAIMABLE, TaskCardMode.CLAIMABLE);
    }

    private void drawTodo(class_332 context, int x, int y, int width, int contentHeight) {
        drawSectionTitle(context, "未完成任务", x, y);
        List<BountyGuiSnapshot.TaskEntry> tasks = allTasks().stream().filter(BountyGuiSnapshot.TaskEntry::unfinished).toList();
        if (tasks.isEmpty()) {
            drawEmpty(context, x, y + 38, "没有未完成任务，可以去“可领取”看看奖励。");
            return;
        }
        drawScrollableTasks(context, x, y + 20, width, Math.max(24, contentHeight - 20), tasks, Page.TODO, TaskCardMode.TODO);
    }

    private void drawStats(class_332 context, int x, int y, int width) {
        drawSectionTitle(context, "统计", x, y);
        int gap = 8;
        // Uses the same three-card split as the overview: two 8px gaps and the remainder divided
        // by three.
        int cardWidth = (width - gap * 2) / 3;
        drawStatCard(context, x, y + 20, cardWidth, "当前等级", snapshot.rankTitle(), GREEN);
        drawStatCard(context, x + cardWidth + gap, y + 20, cardWidth, "声望", String.valueOf(snapshot.reputationTotal()), GOLD);
        String next = snapshot.highestRank() ? "已满级" : snapshot.nextRankRemaining() + " 声望";
        drawStatCard(context, x + (cardWidth + gap) * 2, y + 20, cardWidth, "下一等级", next, TEAL);

        context.method_25294(x, y + 76, x + width, y + 132, CARD);
        drawText(context, "累计完成", x + 8, y + 86, GOLD);
        drawClippedText(context, "总计 " + snapshot.totalCompleted() + "    每日 " + snapshot.dailyCompletedTotal() + "    每周 " + snapshot.weeklyCompletedTotal() + "    挑战 " + snapshot.challengeCompletedTotal(), x + 8, y + 101, width - 16, TEXT);
        drawClippedText(context, "最常完成分类：" + snapshot.favoriteCategory(), x + 8, y + 115, width - 16, MUTED);

        context.method_25294(x, y + 142, x + width, y + 178, CARD_DARK);
        drawClippedText(context, "当前每日：完成 " + snapshot.dailyCompleted() + "/" + snapshot.dailyTotal(), x + 8, y + 151, width - 16, GOLD);
        drawClippedText(context, "当前每周：完成 " + snapshot.weeklyCompleted() + "/" + snapshot.weeklyTotal(), x + 8, y + 164, width - 16, TEAL);
    }

    /**
     * Five entries are shown per page. totalPages is a ceiling division with a minimum of 1. For
     * example 11 entries give (11+4)/5 = 3 pages, and 0 entries still give 1, so the title reads
     * 1/1. The clamp runs before the empty check because new data may have made the history
     * shorter.
     */
    private void drawHistory(class_332 context, int x, int y, int width) {
        List<BountyGuiSnapshot.HistoryEntry> history = snapshot.history();
        int pageSize = 5;
        int totalPages = Math.max(1, (history.size() + pageSize - 1) / pageSize);
        historyPage = Math.max(1, Math.min(historyPage, totalPages));
        drawSectionTitle(context, "领取历史 " + historyPage + "/" + totalPages, x, y);
        if (history.isEmpty()) {
            drawEmpty(context, x, y + 38, "暂无领取历史，成功领取奖励后会显示在这里。");
            return;
        }
        // On page 3 of 11 entries, start = 10 and end = min(15, 11) = 11, so only the last entry
        // is drawn.
        int start = (historyPage - 1) * pageSize;
        int end = Math.min(start + pageSize, history.size());
        int rowY = y + 20;
        for (int index = start; index < end; index++) {
            BountyGuiSnapshot.HistoryEntry entry = history.get(index);
            context.method_25294(x, rowY, x + width, rowY + 28, CARD);
            drawClippedText(context, entry.time() + "  [" + entry.period() + "][" + entry.category() + "] " + entry.title(), x + 6, rowY + 4, width - 12, TEXT);
            drawClippedText(context, "+" + entry.reputation() + " 声望    " + formatRewardSummaryForGui(entry.rewardSummary()), x + 6, rowY + 16, width - 12, MUTED);
            rowY += 31;
        }
        int buttonY = y + 170;
        // The prev/next buttons appear only when a neighbouring page exists, so the step inside
        // the action cannot leave the 1..totalPages range.
        if (historyPage > 1) {
            panelButton(context, x, buttonY, 58, 18, "上一页", TEXT, "查看上一页历史", () -> historyPage--, ButtonStyle.SECONDARY);
        }
        if (historyPage < totalPages) {
            panelButton(context, x + 66, buttonY, 58, 18, "下一页", TEXT, "查看下一页历史", () -> historyPage++, ButtonStyle.SECONDARY);
        }
    }

    /**
     * The box color and label follow snapshot.notifyEnabled(). Both buttons are always drawn, and
     * the shown state changes only after the server sends a new snapshot.
     */
    private void drawNotify(class_332 context, int x, int y, int width) {
        drawSectionTitle(context, "提醒设置", x, y);
        context.method_25294(x, y + 24, x + width, y + 70, snapshot.notifyEnabled() ? 1883929398 : 1883905816);
        drawText(context, "当前提醒：" + (snapshot.notifyEnabled() ? "开启" : "关闭"), x + 10, y + 35, snapshot.notifyEnabled() ? GREEN : RED);
        drawClippedText(context, "包含：登录摘要、可领取奖励提醒、daily / weekly 刷新提醒", x + 10, y + 50, width - 20, TEXT);
        panelButton(context, x, y + 88, 82, 20, "开启提醒", GREEN, "等同 /bounty notify on", () -> sendAction("notify_on", ""), ButtonStyle.PRIMARY);
        panelButton(context, x + 92, y + 88, 82, 20, "关闭提醒", RED, "等同 /bounty notify off", () -> sendAction("notify_off", ""), ButtonStyle.DANGER);
    }

    private void drawHelp(class_332 context, int x, int y, int width) {
        drawSectionTitle(context, "帮助", x, y);
        String[] lines = {
                "右键悬赏手册或输入 /bounty gui 打开本面板。",
                "每日和每周任务完成后，可在“可领取”页领取奖励。",
                "物品上交任务可在详情页点击“提交物品”。",
                "/bounty board 仍是聊天栏悬赏板后备入口。",
                "/bounty stats、/bounty history、/bounty notify 仍可直接使用。",
                "/bounty menu 可打开旧箱子式菜单作为 fallback。"
        };
        // Each entry gets 24px, room for two wrapped 10px lines plus spacing. Any third line is
        // dropped by drawWrapped.
        int lineY = y + 26;
        for (String line : lines) {
            drawWrapped(context, "· " + line, x, lineY, width, TEXT, 2);
            lineY += 24;
        }
    }

    /**
     * Buttons sit 25px above the panel bottom, starting at the content column. The back button
     * appears only away from the overview and pushes refresh 58px right. Claim-all is left out on
     * the overview because the next-step box already offers it there.
     */
    private void drawBottomBar(class_332 context, int x, int y) {
        int panelWidth = panelWidth();
        int bottomY = y + panelHeight() - 25;
        int buttonX = x + NAV_WIDTH + 14;
        if (page != Page.OVERVIEW) {
            panelButton(context, buttonX, bottomY, 52, 17, "返回", TEXT, "返回总览", () -> {
                page = Page.OVERVIEW;
                detailTask = null;
            }, ButtonStyle.SECONDARY);
            buttonX += 58;
        }
        panelButton(context, buttonX, bottomY, 52, 17, "刷新", GOLD, "重新读取服务端状态", () -> sendAction("refresh", ""), ButtonStyle.SECONDARY);
        if (snapshot.claimable() > 0 && page != Page.OVERVIEW) {
            panelButton(context, buttonX + 58, bottomY, 68, 17, "领取全部", GREEN, "领取全部可领取奖励", () -> sendAction("claim_all", ""), ButtonStyle.PRIMARY);
        }
        panelButton(context, x + panelWidth - 72, bottomY, 52, 17, "关闭", RED, "关闭面板", () -> {
            if (field_22787 != null) {
                field_22787.method_1507(null);
            }
        }, ButtonStyle.DANGER);
    }

    private void drawCompactRewardRow(class_332 context, int x, int y, int width, BountyGuiSnapshot.TaskEntry task) {
        context.method_25294(x, y, x + width, y + 20, 1883929398);
        drawText(context, "[" + periodName(task.period()) + "][" + task.category() + "] " + task.title(), x + 6, y + 4, GREEN);
        drawText(context, "+" + task.reputation() + " 声望 | " + formatRewardSummaryForGui(task.rewardSummary()), x + 6, y + 13, MUTED);
        panelButton(context, x + width - 46, y + 2, 40, 16, "领取", GREEN, "领取该任务奖励", () -> sendAction("claim", task.id()));
        addClick(x, y, width - 52, 20, "查看详情：" + task.title(), () -> openDetail(task));
    }

    private void drawTodoRow(class_332 context, int x, int y, int width, BountyGuiSnapshot.TaskEntry task) {
        context.method_25294(x, y, x + width, y + 20, 1883450136);
        drawText(context, "[" + periodName(task.period()) + "][" + task.category() + "] " + task.title() + "  " + task.current() + "/" + task.amount(), x + 6, y + 4, TEXT);
        drawText(context, task.goal(), x + 6, y + 13, MUTED);
        panelButton(context, x + width - 46, y + 2, 40, 16, "详情", TEXT, "查看任务详情", () -> openDetail(task));
    }

    /**
     * A 44px card with a 2px colored top strip, a muted label, and the value centred in the card's
     * color.
     */
    private void drawStatCard(class_332 context, int x, int y, int width, String label, String value, int color) {
        context.method_25294(x, y, x + width, y + 44, CARD);
        context.method_25294(x, y, x + width, y + 2, color);
        drawText(context, label, x + 7, y + 8, MUTED);
        drawCenteredText(context, value, x + width / 2, y + 25, color);
    }

    private void drawSectionTitle(class_332 context, String title, int x, int y) {
        drawText(context, title, x, y, GOLD);
        // The underline is a fixed 280px regardless of the width passed to the other routines.
        context.method_25294(x, y + 13, x + 280, y + 14, 1728041834);
    }

    private void drawStatusTag(class_332 context, int x, int y, int width, String text, int color) {
        context.method_25294(x, y, x + width, y + 14, 2049644301);
        context.method_25294(x, y + 13, x + width, y + 14, color);
        // The text is clipped to the tag width minus 8px, so a long status cannot spill past the
        // tag.
        drawCenteredText(context, clippedText(text, width - 8), x + width / 2, y + 3, color);
    }

    private void drawEmpty(class_332 context, int x, int y, String text) {
        // The box is a fixed 280px with text wrapped to 260px and at most two lines. Longer
        // messages are cut off.
        context.method_25294(x, y, x + 280, y + 46, 1883450136);
        drawWrapped(context, text, x + 10, y + 16, 260, MUTED, 2);
    }

    private void panelButton(class_332 context, int x, int y, int width, int height, String label, int color, String hover, Runnable action) {
        panelButton(context, x, y, width, height, label, color, hover, action, ButtonStyle.NORMAL);
    }

    /**
     * Draws the textured frame first, then fills its interior with the style's base or hover
     * color. It adds a one-pixel top highlight and, for PRIMARY only, a 2px accent bar in the
     * label color. Hover is decided by isMouseOver, which reads the cursor live instead of using
     * render's arguments. The label's y offset is (height-8)/2, which is 4 for a 17px button. The
     * click rectangle is exactly the drawn rectangle.
     */
    private void panelButton(class_332 context, int x, int y, int width, int height, String label, int color, String hover, Runnable action, ButtonStyle style) {
        drawButtonTexture(context, x, y, width, height);
        int base = switch (style) {
            case PRIMARY -> 1714856306;
            case NORMAL -> 1983127826;
            case SECONDARY -> 1881543947;
            case DANGER -> 1715410706;
        };
        int highlight = switch (style) {
            case PRIMARY -> -2008692341;
            case NORMAL -> -2008930026;
            case SECONDARY -> -2043536112;
            case DANGER -> -2008081129;
        };
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, isMouseOver(x, y, width, height) ? highlight : base);
        context.method_25294(x + 2, y + 2, x + width - 2, y + 3, style == ButtonStyle.PRIMARY ? -1426074774 : 1430202130);
        if (style == ButtonStyle.PRIMARY) {
            context.method_25294(x + 2, y + 3, x + 4, y + height - 2, color);
        }
        drawCenteredText(context, label, x + width / 2, y + (height - 8) / 2, color);
        addClick(x, y, width, height, hover, action);
    }

    /**
     * A plain filled button with no texture. Its label sits at a fixed 5px offset.
     */
    private void smallButton(class_332 context, int x, int y, int width, int height, String label, int color, String hover, Runnable action) {
        context.method_25294(x, y, x + width, y + height, -1437982952);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, isMouseOver(x, y, width, height) ? -1434569688 : -2008408296);
        drawCenteredText(context, label, x + width / 2, y + 5, color);
        addClick(x, y, width, height, hover, action);
    }

    /**
     * Selects a 16px column of the icon strip. Any unlisted key, including long_term, uses index
     * 8. A switch on a null String throws NullPointerException, so categoryKey must not be null.
     */
    private void drawCategoryIcon(class_332 context, String categoryKey, int x, int y) {
        int iconIndex = switch (categoryKey) {
            case "combat" -> 0;
            case "mining" -> 1;
            case "farming" -> 2;
            case "fishing" -> 3;
            case "exploration" -> 4;
            case "submit" -> 5;
            case "trade" -> 6;
            case "challenge" -> 7;
            default -> 8;
        };
        context.method_25290(ICONS_TEXTURE, x, y, iconIndex * 16, 0.0F, 16, 16, 160, 16);
    }

    /**
     * Nine-slice from the 64x20 button sheet with 5px corners. The corners are copied directly,
     * the edges are tiled from 16px slices, and the centre is tiled from a 16x8 patch at (20,6).
     * For a 76x17 button the top edge is 66px, drawn as tiles of 16, 16, 16, 16 and 2.
     */
    private void drawButtonTexture(class_332 context, int x, int y, int width, int height) {
        int corner = 5;
        context.method_25290(BUTTON_TEXTURE, x, y, 0.0F, 0.0F, corner, corner, 64, 20);
        context.method_25290(BUTTON_TEXTURE, x + width - corner, y, 64 - corner, 0.0F, corner, corner, 64, 20);
        context.method_25290(BUTTON_TEXTURE, x, y + height - corner, 0.0F, 20 - corner, corner, corner, 64, 20);
        context.method_25290(BUTTON_TEXTURE, x + width - corner, y + height - corner, 64 - corner, 20 - corner, corner, corner, 64, 20);
        tileTexture(context, BUTTON_TEXTURE, x + corner, y, width - corner * 2, corner, corner, 0, 16, corner, 64, 20);
        tileTexture(context, BUTTON_TEXTURE, x + corner, y + height - corner, width - corner * 2, corner, corner, 20 - corner, 16, corner, 64, 20);
        tileTexture(context, BUTTON_TEXTURE, x, y + corner, corner, height - corner * 2, 0, corner, corner, 10, 64, 20);
        tileTexture(context, BUTTON_TEXTURE, x + width - corner, y + corner, corner, height - corner * 2, 64 - corner, corner, corner, 10, 64, 20);
        tileTexture(context, BUTTON_TEXTURE, x + corner, y + corner, width - corner * 2, height - corner * 2, 20, 6, 16, 8, 64, 20);
    }

    /**
     * Repeats one tile over the area and crops the last row and column with Math.min. Non-positive
     * areas draw nothing. tileWidth and tileHeight must be positive, or the loops never advance.
     * For example width 40 with a 16px tile draws widths 16, 16 and 8.
     */
    private void tileTexture(class_332 context, class_2960 texture, int x, int y,
                             int width, int height,
                             int sourceX, int sourceY,
                             int tileWidth, int tileHeight,
                             int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        for (int offsetY = 0; offsetY < height; offsetY += tileHeight) {
            int drawHeight = Math.min(tileHeight, height - offsetY);
            for (int offsetX = 0; offsetX < width; offsetX += tileWidth) {
                int drawWidth = Math.min(tileWidth, width - offsetX);
                context.method_25290(texture, x + offsetX, y + offsetY,
                        sourceX, sourceY, drawWidth, drawHeight,
                        textureWidth, textureHeight);
            }
        }
    }

    /**
     * Draws one scrollable column of task cards. It clamps and stores the page's offset and
     * reserves 7px for a scrollbar when the list overflows. It confines both drawing and click
     * registration to the viewport, then draws only cards that touch it. The previous click clip
     * is saved and restored in finally, so areas added after the list are unaffected even if
     * drawing throws.
     */
    private void drawScrollableTasks(class_332 context, int x, int y, int width, int viewportHeight,
                                     List<BountyGuiSnapshot.TaskEntry> tasks, Page scrollPage, TaskCardMode mode) {
        int contentHeight = taskListContentHeight(tasks);
        int maxScroll = maxScrollOffset(contentHeight, viewportHeight);
        int scrollOffset = clampScrollOffset(scrollPage, maxScroll);
        boolean hasScrollbar = maxScroll > 0;
        int listWidth = width - (hasScrollbar ? 7 : 0);
        int listBottom = y + viewportHeight;

        // Restrict click areas to the visible list so scrolled-out cards can't be clicked
        int oldClipLeft = clickClipLeft;
        int oldClipTop = clickClipTop;
        int oldClipRight = clickClipRight;
        int oldClipBottom = clickClipBottom;
        clickClipLeft = x;
        clickClipTop = y;
        clickClipRight = x + listWidth;
        clickClipBottom = listBottom;

        context.method_44379(x, y, x + listWidth, listBottom);
        try {
            for (int index = 0; index < tasks.size(); index++) {
                // For example, index 3 with offset 50 places the card at y+141-50 = y+91.
                int cardY = y + index * TASK_CARD_STEP - scrollOffset;
                // Cards wholly above the viewport are skipped. Cards further down are still
                // checked, because the offset may have pushed later ones into view.
                if (cardY + TASK_CARD_HEIGHT < y) {
                    continue;
                }
                // Cards are in increasing y order, so once one starts below the viewport every
                // later card does too.
                if (cardY > listBottom) {
                    break;
                }
                drawTaskCard(context, x, cardY, listWidth, TASK_CARD_HEIGHT, tasks.get(index), mode);
            }
        } finally {
            context.method_44380();
            clickClipLeft = oldClipLeft;
            clickClipTop = oldClipTop;
            clickClipRight = oldClipRight;
            clickClipBottom = oldClipBottom;
        }

        // Drawn after the clip is closed, inside the 7px gutter at x+width-4.
        if (hasScrollbar) {
            drawScrollbar(context, x + width - 4, y, viewportHeight, scrollOffset, maxScroll, contentHeight);
        }
    }

    /**
     * The thumb height is proportional to the visible fraction, with a minimum of 16 and a maximum
     * of the viewport. Five cards give content 4*47+43 = 231. With viewport 160 the thumb is
     * 160*160/231 = 110, travel is 50 and maxScroll is 71. At offset 71 the thumb sits at y+50,
     * the bottom.
     */
    private void drawScrollbar(class_332 context, int x, int y, int viewportHeight, int scrollOffset, int maxScroll, int contentHeight) {
        context.method_25294(x, y, x + 3, y + viewportHeight, 1428295946);
        int thumbHeight = Math.max(16, viewportHeight * viewportHeight / Math.max(1, contentHeight));
        thumbHeight = Math.min(viewportHeight, thumbHeight);
        int travel = Math.max(0, viewportHeight - thumbHeight);
        int thumbY = y + (maxScroll <= 0 || travel <= 0 ? 0 : scrollOffset * travel / maxScroll);
        context.method_25294(x, thumbY, x + 3, thumbY + thumbHeight, -1426074774);
    }

    /**
     * Searches in the same newest-first order as clicks. An area with a blank hover text is passed
     * over, so a lower area with text can still show its tooltip. Multi-line hover text is split
     * at line breaks into separate tooltip lines.
     */
    private void drawHover(class_332 context, int mouseX, int mouseY) {
        for (int i = clickAreas.size() - 1; i >= 0; i--) {
            ClickArea area = clickAreas.get(i);
            if (area.contains(mouseX, mouseY) && !area.hover().isBlank()) {
                context.method_51434(field_22793, area.hover().lines().<class_2561>map(class_2561::method_43470).toList(), mouseX, mouseY);
                return;
            }
        }
    }

    private void drawText(class_332 context, String text, int x, int y, int color) {
        context.method_51433(field_22793, text, x, y, color, false);
    }

    private void drawClippedText(class_332 context, String text, int x, int y, int maxWidth, int color) {
        context.method_51433(field_22793, clippedText(text, maxWidth), x, y, color, false);
    }

    /**
     * Measures the text and starts it that many pixels left of rightX, so the text ends at rightX.
     */
    private void drawRightText(class_332 context, String text, int rightX, int y, int color) {
        context.method_51433(field_22793, text, rightX - field_22793.method_1727(text), y, color, false);
    }

    /**
     * Integer halving can leave an odd-width text one pixel left of true centre.
     */
    private void drawCenteredText(class_332 context, String text, int centerX, int y, int color) {
        context.method_51433(field_22793, text, centerX - field_22793.method_1727(text) / 2, y, color, false);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it removes characters from the end until
     * the prefix plus "…" fits, measuring the prefix each time. A null text, an empty text, or a
     * non-positive width gives "". So does a width too narrow even for the ellipsis. If no prefix
     * fits, the result is the ellipsis alone.
     */
    private String clippedText(String text, int maxWidth) {
        String safe = text == null ? "" : text;
        if (maxWidth <= 0 || safe.isEmpty()) {
            return "";
        }
        if (field_22793.method_1727(safe) <= maxWidth) {
            return safe;
        }
        String suffix = "…";
        int suffixWidth = field_22793.method_1727(suffix);
        if (suffixWidth > maxWidth) {
            return "";
        }
        int end = safe.length();
        while (end > 0 && field_22793.method_1727(safe.substring(0, end)) + suffixWidth > maxWidth) {
            end--;
        }
        return safe.substring(0, end) + suffix;
    }

    /**
     * Lines are joined with \n, and drawHover splits them back into separate tooltip rows.
     */
    private String buildTaskTooltip(BountyGuiSnapshot.TaskEntry task) {
        return task.title()
                + "\n目标：" + task.goal()
                + "\n奖励：" + formatRewardSummaryForGui(task.rewardSummary())
                + "\n状态：" + task.status()
                + "\n进度：" + task.current() + "/" + task.amount()
                + "\ntaskId：" + task.id();
    }

    /**
     * Splits on an ASCII or full-width comma, together with any spaces around it. Each part is
     * formatted, blank results are dropped, and the rest are rejoined with a full-width comma. For
     * example "xp 20, minecraft:diamond x2, #minecraft:logs" gives "XP 20", the mapped diamond
     * name with "×2", and "logs". A null or blank summary, or one whose parts are all blank,
     * yields the no-reward label.
     */
    private String formatRewardSummaryForGui(String rewardSummary) {
        if (rewardSummary == null || rewardSummary.isBlank()) {
            return "无奖励";
        }
        String[] rawParts = rewardSummary.split("\\s*[，,]\\s*");
        List<String> parts = new ArrayList<>();
        for (String rawPart : rawParts) {
            String part = formatRewardPartForGui(rawPart);
            if (!part.isBlank()) {
                parts.add(part);
            }
        }
        return parts.isEmpty() ? "无奖励" : String.join("，", parts);
    }

    /**
     * The experience pattern is tried first. Otherwise "xp x5" would fit the item pattern and come
     * out as an item called xp. A part with no multiplier is treated as a bare item id.
     */
    private String formatRewardPartForGui(String rawPart) {
        String part = rawPart == null ? "" : rawPart.trim();
        if (part.isEmpty()) {
            return "";
        }

        Matcher xpMatcher = XP_REWARD_PATTERN.matcher(part);
        if (xpMatcher.matches()) {
            return "XP " + xpMatcher.group(1);
        }

        Matcher itemMatcher = ITEM_REWARD_PATTERN.matcher(part);
        if (itemMatcher.matches()) {
            return formatItemNameForGui(itemMatcher.group(1)) + "×" + itemMatcher.group(2);
        }

        return formatItemNameForGui(part);
    }

    /**
     * An exact lower-case match in ITEM_NAMES wins. Otherwise the fallback removes a leading #,
     * drops everything up to the first colon, and turns underscores into spaces, keeping the
     * original case. For example "somemod:Copper_Nugget" becomes "Copper Nugget".
     */
    private String formatItemNameForGui(String rawItemId) {
        String itemId = rawItemId == null ? "" : rawItemId.trim();
        if (itemId.isEmpty()) {
            return "";
        }
        String key = itemId.toLowerCase(Locale.ROOT);
        String mapped = ITEM_NAMES.get(key);
        if (mapped != null) {
            return mapped;
        }

        String shortName = itemId;
        if (shortName.startsWith("#")) {
            shortName = shortName.substring(1);
        }
        int colonIndex = shortName.indexOf(':');
        // When nothing follows the colon, as in "minecraft:", the whole string is kept rather than
        // returning "".
        if (colonIndex >= 0 && colonIndex + 1 < shortName.length()) {
            shortName = shortName.substring(colonIndex + 1);
        }
        return shortName.replace('_', ' ');
    }

    /**
     * method_1728 splits the text to fit the width. Lines are drawn 10px apart and lines past
     * maxLines are silently dropped, with no ellipsis.
     */
    private void drawWrapped(class_332 context, String text, int x, int y, int width, int color, int maxLines) {
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(text), width);
        for (int index = 0; index < lines.size() && index < maxLines; index++) {
            context.method_51430(field_22793, lines.get(index), x, y + index * 10, color, false);
        }
    }

    private void openDetail(BountyGuiSnapshot.TaskEntry task) {
        detailTask = task;
        // Tasks from any period other than daily or weekly return to whichever page was open when
        // the detail view was opened.
        detailBackPage = switch (task.period()) {
            case "daily" -> Page.DAILY;
            case "weekly" -> Page.WEEKLY;
            default -> page;
        };
        page = Page.DETAIL;
    }

    /**
     * Does nothing when ClientPlayNetworking reports the payload channel cannot be sent. No local
     * state changes; the result shows up only when a new snapshot arrives.
     */
    private void sendAction(String action, String taskId) {
        if (ClientPlayNetworking.canSend(BountyGuiNetworking.GuiActionPayload.ID)) {
            ClientPlayNetworking.send(new BountyGuiNetworking.GuiActionPayload(action, taskId));
        }
    }

    /**
     * Builds a new list so the snapshot's lists are not reordered. Entries whose period is not
     * weekly come first, then weekly ones, each group sorted by id.
     */
    private List<BountyGuiSnapshot.TaskEntry> allTasks() {
        List<BountyGuiSnapshot.TaskEntry> tasks = new ArrayList<>();
        tasks.addAll(snapshot.dailyTasks());
        tasks.addAll(snapshot.weeklyTasks());
        tasks.sort(Comparator.comparing((BountyGuiSnapshot.TaskEntry task) -> "weekly".equals(task.period()) ? 1 : 0)
                .thenComparing(BountyGuiSnapshot.TaskEntry::id));
        return tasks;
    }

    private List<BountyGuiSnapshot.TaskEntry> tasksForPage(Page page) {
        return switch (page) {
            case DAILY -> snapshot.dailyTasks();
            case WEEKLY -> snapshot.weeklyTasks();
            case CLAIMABLE -> allTasks().stream().filter(BountyGuiSnapshot.TaskEntry::claimable).toList();
            case TODO -> allTasks().stream().filter(BountyGuiSnapshot.TaskEntry::unfinished).toList();
            case OVERVIEW, DETAIL, STATS, HISTORY, NOTIFY, HELP -> List.of();
        };
    }

    private boolean isScrollableTaskPage(Page page) {
        return page == Page.DAILY
                || page == Page.WEEKLY
                || page == Page.CLAIMABLE
                || page == Page.TODO;
    }

    /**
     * Spans from the first card's top to the last card's bottom. Three cards give 2*47+43 = 137,
     * and an empty list gives 0.
     */
    private int taskListContentHeight(List<BountyGuiSnapshot.TaskEntry> tasks) {
        if (tasks.isEmpty()) {
            return 0;
        }
        return (tasks.size() - 1) * TASK_CARD_STEP + TASK_CARD_HEIGHT;
    }

    private int maxScrollOffset(int contentHeight, int viewportHeight) {
        return Math.max(0, contentHeight - viewportHeight);
    }

    /**
     * Stores the clamped value back as well, so the next wheel step starts from a valid offset.
     */
    private int clampScrollOffset(Page page, int maxScroll) {
        int scrollOffset = Math.max(0, Math.min(maxScroll, getScrollOffset(page)));
        setScrollOffset(page, scrollOffset);
        return scrollOffset;
    }

    /**
     * All four lists use the same viewport height, because every list page is drawn 20px below the
     * same content box.
     */
    private void clampAllScrollOffsets() {
        int viewportHeight = taskViewportHeight();
        dailyScrollOffset = Math.max(0, Math.min(dailyScrollOffset, maxScrollOffset(taskListContentHeight(snapshot.dailyTasks()), viewportHeight)));
        weeklyScrollOffset = Math.max(0, Math.min(weeklyScrollOffset, maxScrollOffset(taskListContentHeight(snapshot.weeklyTasks()), viewportHeight)));
        claimableScrollOffset = Math.max(0, Math.min(claimableScrollOffset, maxScrollOffset(taskListContentHeight(tasksForPage(Page.CLAIMABLE)), viewportHeight)));
        todoScrollOffset = Math.max(0, Math.min(todoScrollOffset, maxScrollOffset(taskListContentHeight(tasksForPage(Page.TODO)), viewportHeight)));
    }

    /**
     * Pages without a list report 0 and setScrollOffset ignores them, so the shared scroll code
     * can be called with any page.
     */
    private int getScrollOffset(Page page) {
        return switch (page) {
            case DAILY -> dailyScrollOffset;
            case WEEKLY -> weeklyScrollOffset;
            case CLAIMABLE -> claimableScrollOffset;
            case TODO -> todoScrollOffset;
            case OVERVIEW, DETAIL, STATS, HISTORY, NOTIFY, HELP -> 0;
        };
    }

    private void setScrollOffset(Page page, int scrollOffset) {
        switch (page) {
            case DAILY -> dailyScrollOffset = scrollOffset;
            case WEEKLY -> weeklyScrollOffset = scrollOffset;
            case CLAIMABLE -> claimableScrollOffset = scrollOffset;
            case TODO -> todoScrollOffset = scrollOffset;
            case OVERVIEW, DETAIL, STATS, HISTORY, NOTIFY, HELP -> {
            }
        }
    }

    /**
     * Repeats render's content-box geometry. The list top is contentY+20, which must match the
     * y+20 that list pages pass to drawScrollableTasks. Edges are half-open.
     */
    private boolean isMouseOverTaskViewport(double mouseX, double mouseY) {
        int contentX = left() + NAV_WIDTH + 14;
        int contentY = top() + HEADER_HEIGHT + 10;
        int contentW = Math.max(80, panelWidth() - NAV_WIDTH - 28);
        int listTop = contentY + 20;
        int listBottom = listTop + taskViewportHeight();
        return mouseX >= contentX && mouseX < contentX + contentW
                && mouseY >= listTop && mouseY < listBottom;
    }

    /**
     * A 260px panel gives 180 and then 160. The 150px minimum panel gives 70 and then 50.
     */
    private int taskViewportHeight() {
        int contentH = Math.max(40, panelHeight() - HEADER_HEIGHT - BOTTOM_HEIGHT - 18);
        return Math.max(24, contentH - 20);
    }

    /**
     * Counts unfinished tasks across both the daily and weekly lists. The next-step box uses it to
     * pick its message.
     */
    private int unfinishedTaskCount() {
        int count = 0;
        for (BountyGuiSnapshot.TaskEntry task : snapshot.dailyTasks()) {
            if (task.unfinished()) {
                count++;
            }
        }
        for (BountyGuiSnapshot.TaskEntry task : snapshot.weeklyTasks()) {
            if (task.unfinished()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Centers the panel. When the window is narrower than the 220px minimum, the result is
     * negative and the panel hangs off both sides.
     */
    private int left() {
        return (field_22789 - panelWidth()) / 2;
    }

    private int top() {
        return (field_22790 - panelHeight()) / 2;
    }

    /**
     * The panel is the window width minus 8, held between 220 and 420. A 300px window gives 292,
     * and a 1000px window gives 420.
     */
    private int panelWidth() {
        return Math.min(PANEL_WIDTH, Math.max(220, field_22789 - 8));
    }

    private int panelHeight() {
        return Math.min(PANEL_HEIGHT, Math.max(150, field_22790 - 8));
    }

    /**
     * Intersects the rectangle with the current click clip and drops it if nothing remains.
     * Outside a scrolled list the clip spans the whole int range, so rectangles pass through
     * unchanged.
     */
    private void addClick(int x, int y, int width, int height, String hover, Runnable action) {
        int clippedX = Math.max(x, clickClipLeft);
        int clippedY = Math.max(y, clickClipTop);
        int clippedRight = Math.min(x + width, clickClipRight);
        int clippedBottom = Math.min(y + height, clickClipBottom);
        if (clippedRight <= clippedX || clippedBottom <= clippedY) {
            return;
        }
        clickAreas.add(new ClickArea(clippedX, clippedY, clippedRight - clippedX, clippedBottom - clippedY, hover, action));
    }

    /**
     * Reads the cursor through field_22787 and rescales it by field_22789 and field_22790 over the
     * sizes from method_22683, so it can be compared with drawing coordinates. When field_22787 is
     * null it uses -1.
     */
    private boolean isMouseOver(int x, int y, int width, int height) {
        double mouseX = field_22787 == null ? -1.0 : field_22787.field_1729.method_1603() * field_22789 / field_22787.method_22683().method_4480();
        double mouseY = field_22787 == null ? -1.0 : field_22787.field_1729.method_1604() * field_22790 / field_22787.method_22683().method_4507();
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Gives the card's 4px left accent bar its color. long_term has its own color here even though
     * its icon falls back to the default.
     */
    private static int colorForTask(BountyGuiSnapshot.TaskEntry task) {
        return switch (task.categoryKey()) {
            case "combat" -> -4697268;
            case "mining" -> -7166294;
            case "farming" -> -9062310;
            case "fishing" -> -11689768;
            case "exploration" -> -11217231;
            case "submit" -> -1722531;
            case "trade" -> -11942014;
            case "challenge" -> -2595226;
            case "long_term" -> -4618538;
            default -> -4676998;
        };
    }

    /**
     * Claimed takes precedence over claimable, and any other state shows gold.
     */
    private static int statusColor(BountyGuiSnapshot.TaskEntry task) {
        if (task.claimed()) {
            return GRAY;
        }
        if (task.claimable()) {
            return GREEN;
        }
        return GOLD;
    }

    /**
     * Any period other than daily or weekly gets the unknown label. A null period throws
     * NullPointerException from the String switch.
     */
    private static String periodName(String period) {
        return switch (period) {
            case "daily" -> "每日";
            case "weekly" -> "每周";
            default -> "未知";
        };
    }

    /**
     * Each label is the text shown in the navigation column and in its hover text.
     */
    private enum Page {
        OVERVIEW("总览"),
        DAILY("每日任务"),
        WEEKLY("每周任务"),
        DETAIL("任务详情"),
        CLAIMABLE("可领取"),
        TODO("未完成"),
        STATS("统计"),
        HISTORY("历史"),
        NOTIFY("提醒"),
        HELP("帮助");

        private final String label;

        Page(String label) {
            this.label = label;
        }

        private String label() {
            return label;
        }
    }

    /**
     * Chooses which action button drawTaskCard may add.
     */
    private enum TaskCardMode {
        LIST,
        CLAIMABLE,
        TODO
    }

    /**
     * Picks a button's base and hover fills. PRIMARY also gets a brighter top line and an accent
     * bar.
     */
    private enum ButtonStyle {
        PRIMARY,
        NORMAL,
        SECONDARY,
        DANGER
    }

    /**
     * Holds one clickable rectangle, already clipped, with its tooltip text and its action.
     * contains uses half-open bounds, so two areas that share an edge never both match one point.
     */
    private record ClickArea(int x, int y, int width, int height, String hover, Runnable action) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width
                    && mouseY >= y && mouseY < y + height;
        }
    }
}
