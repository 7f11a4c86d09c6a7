/*
 * Registers the /bounty command tree on Fabric's command registration event and sends each
 * subcommand to the task, GUI, item, config or state services. Most branches go through
 * withPlayer, which rejects a source without a player by sending an error and returning 0. The
 * handlers that don't use it (help, mode, reload, debug, reset, giveeditor with a target, and the
 * claimall usage hint) also work from a non-player source. Nodes guarded by requires(source ->
 * source.method_9259(2)) are hidden from sources that fail that predicate, and their child nodes
 * cannot be reached either. Handlers return 1 for success and 0 for failure as the Brigadier
 * command result.
 */
package com.example.dailybounty.command;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.config.CategorySlot;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.event.BountyNotificationTracker;
import com.example.dailybounty.event.FishingProgressTracker;
import com.example.dailybounty.event.TradeProgressTracker;
import com.example.dailybounty.gui.BountyGuiService;
import com.example.dailybounty.item.DailyBountyItems;
import com.example.dailybounty.task.TaskService;
import com.example.dailybounty.util.TextUtil;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BountyCommand {
    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private BountyCommand() {
    }

    /**
     * Only a listener is added to CommandRegistrationCallback.EVENT here; the tree itself is built
     * inside the callback each time that event fires.
     */
    public static void register() {
        // The bare root shows help. For info, submit and claim, taskId is a single word.
        // Suggestions come from TaskService.taskIds() but don't limit what may be typed, so
        // unknown ids still reach TaskService. submit passes null as the amount when it is
        // omitted, and the amount node has no bounds, so zero or negative numbers reach submit
        // unchanged. submit and claim map their boolean to 1 or 0, while submitall, claimall,
        // notify on/off and reroll return TaskService's int directly. reroll passes (daily,
        // weekly) flags: daily is (true, false), weekly is (false, true) and all is (true, true).
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("bounty")
                        .executes(context -> showHelp(context.getSource()))
                        .then(class_2170.method_9247("gui")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    // gui opens the panel that the help text recommends, while
                                    // menu below calls openLegacy, which the help text describes
                                    // as the old chest menu.
                                    BountyGuiService.open(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("menu")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    BountyGuiService.openLegacy(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("board")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    TaskService.showBoard(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("list")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    TaskService.showAll(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("daily")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    TaskService.showDaily(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("weekly")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    TaskService.showWeekly(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("progress")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    TaskService.showProgress(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("stats")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    // Without an argument the caller is both viewer and subject.
                                    // The player-argument branch has its own requires check, so
                                    // only sources passing it can look at someone else's stats.
                                    TaskService.showStats(player, player);
                                    return 1;
                                }))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> {
                                            // The target is read from the context before
                                            // withPlayer checks the source. The lambda then
                                            // captures it, so output goes to the caller while the
                                            // data shown belongs to the target.
                                            var target = class_2186.method_9315(context, "player");
                                            return withPlayer(context.getSource(), player -> {
                                                TaskService.showStats(player, target);
                                                return 1;
                                            });
                                        })))
                        .then(class_2170.method_9247("rank")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    TaskService.showRank(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("top")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    TaskService.showTop(player);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("history")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    // The page defaults to 1. The page node's minimum of 1 makes
                                    // Brigadier reject 0 or negative pages before
                                    // TaskService.showHistory ever sees them.
                                    TaskService.showHistory(player, player, 1);
                                    return 1;
                                }))
                                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                        .executes(context -> withPlayer(context.getSource(), player -> {
                                            // The page is read inside the lambda, which only runs
                                            // after withPlayer has confirmed there is a calling
                                            // player.
                                            TaskService.showHistory(player, player, IntegerArgumentType.getInteger(context, "page"));
                                            return 1;
                                        })))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> {
                                            // Same split as stats: the calling player receives the
                                            // output and the argument names whose history is
                                            // shown, starting at page 1.
                                            var target = class_2186.method_9315(context, "player");
                                            return withPlayer(context.getSource(), player -> {
                                                TaskService.showHistory(player, target, 1);
                                                return 1;
                                            });
                                        })
                                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                                .executes(context -> {
                                                    // Both target and page are read before withPlayer
                                                    // and captured by the lambda, so the viewer, target
                                                    // and page all reach showHistory together.
                                                    var target = class_2186.method_9315(context, "player");
                                                    int page = IntegerArgumentType.getInteger(context, "page");
                                                    return withPlayer(context.getSource(), player -> {
                                                        TaskService.showHistory(player, target, page);
                                                        return 1;
                                                    });
                                                }))))
                        .then(class_2170.method_9247("notify")
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    // A bare notify and notify status behave the same and only
                                    // show the current setting. on and off use setNotifyEnabled's
                                    // int as the command result.
                                    TaskService.showNotifyStatus(player);
                                    return 1;
                                }))
                                .then(class_2170.method_9247("on")
                                        .executes(context -> withPlayer(context.getSource(), player -> TaskService.setNotifyEnabled(player, true))))
                                .then(class_2170.method_9247("off")
                                        .executes(context -> withPlayer(context.getSource(), player -> TaskService.setNotifyEnabled(player, false))))
                                .then(class_2170.method_9247("status")
                                        .executes(context -> withPlayer(context.getSource(), player -> {
                                            TaskService.showNotifyStatus(player);
                                            return 1;
                                        }))))
                        .then(class_2170.method_9247("info")
                                .then(class_2170.method_9244("taskId", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9265(TaskService.taskIds(), builder))
                                        .executes(context -> withPlayer(context.getSource(), player -> {
                                            // The raw word is passed on as typed; whether it names
                                            // a real task is left to showInfo.
                                            TaskService.showInfo(player, StringArgumentType.getString(context, "taskId"));
                                            return 1;
                                        }))))
                        .then(class_2170.method_9247("submit")
                                .then(class_2170.method_9244("taskId", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9265(TaskService.taskIds(), builder))
                                        .executes(context -> withPlayer(context.getSource(), player -> TaskService.submit(player, StringArgumentType.getString(context, "taskId"), null) ? 1 : 0))
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer())
                                                .executes(context -> withPlayer(context.getSource(), player -> TaskService.submit(
                                                        player,
                                                        StringArgumentType.getString(context, "taskId"),
                                                        IntegerArgumentType.getInteger(context, "amount")
                                                ) ? 1 : 0)))))
                        .then(class_2170.method_9247("submitall")
                                .executes(context -> withPlayer(context.getSource(), TaskService::submitAll)))
                        .then(class_2170.method_9247("claim")
                                .then(class_2170.method_9244("taskId", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9265(TaskService.taskIds(), builder))
                                        .executes(context -> withPlayer(context.getSource(), player -> TaskService.claim(player, StringArgumentType.getString(context, "taskId")) ? 1 : 0))))
                        .then(class_2170.method_9247("claimall")
                                .executes(context -> withPlayer(context.getSource(), TaskService::claimAll))
                                // Any trailing text is caught here so the player gets a usage hint instead of a parse error
                                .then(class_2170.method_9244("unexpected", StringArgumentType.greedyString())
                                        .executes(context -> claimAllUsage(context.getSource()))))
                        .then(class_2170.method_9247("mode")
                                .executes(context -> mode(context.getSource())))
                        .then(class_2170.method_9247("reload")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> reload(context.getSource())))
                        .then(class_2170.method_9247("givebook")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> withPlayer(context.getSource(), player -> {
                                    // givebook has no target argument, so the manual always goes
                                    // to the caller. A confirmation is sent only to that player,
                                    // meaning "Received a bounty manual."
                                    DailyBountyItems.giveManual(player);
                                    player.method_7353(TextUtil.success("已获得一份悬赏手册。"), false);
                                    return 1;
                                })))
                        .then(class_2170.method_9247("giveeditor")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> withPlayer(context.getSource(), BountyCommand::giveEditorSelf))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> giveEditor(context.getSource(), class_2186.method_9315(context, "player")))))
                        .then(class_2170.method_9247("reroll")
                                .requires(source -> source.method_9259(2))
                                .then(class_2170.method_9247("daily")
                                        .executes(context -> withPlayer(context.getSource(), player -> TaskService.reroll(player, true, false))))
                                .then(class_2170.method_9247("weekly")
                                        .executes(context -> withPlayer(context.getSource(), player -> TaskService.reroll(player, false, true))))
                                .then(class_2170.method_9247("all")
                                        .executes(context -> withPlayer(context.getSource(), player -> TaskService.reroll(player, true, true)))))
                        .then(class_2170.method_9247("reset")
                                .requires(source -> source.method_9259(2))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> reset(context.getSource(), class_2186.method_9315(context, "player")))))
                        .then(class_2170.method_9247("debug")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> debug(context.getSource())))
        ));
    }

    /**
     * Sends a header and one line listing the player-facing subcommands. The level-guarded ones
     * (reload, givebook, giveeditor, reroll, reset, debug) are left out. Returns 1 so a bare
     * /bounty counts as success.
     */
    private static int showHelp(class_2168 source) {
        source.method_9226(() -> TextUtil.info("可用指令："), false);
        source.method_9226(() -> class_2561.method_43470("/bounty gui（推荐自定义面板）| menu（旧箱子菜单）| board | list | daily | weekly | progress | info <taskId> | submit <taskId> [amount] | submitall | claim <taskId> | claimall | stats | rank | top | history [page] | notify [on|off|status] | mode").method_27692(class_124.field_1054), false);
        return 1;
    }

    /**
     * Reached only when text follows claimall. It sends an error saying claimall needs no task ID
     * and points to /bounty claim <taskId>. Returns 0 so the attempt counts as failed rather than
     * claiming anything.
     */
    private static int claimAllUsage(class_2168 source) {
        source.method_9213(TextUtil.error("/bounty claimall 不需要任务 ID。"));
        source.method_9226(() -> TextUtil.info("如果要领取单个任务，请使用 /bounty claim <taskId>。"), false);
        return 0;
    }

    /**
     * Reports the config's schema version, type name, mode, reward profile, task counts, slot
     * layout and candidate totals. The two selectable counts are computed once before any message
     * is built and captured by the message suppliers.
     */
    private static int mode(class_2168 source) {
        BountyConfig config = DailyBountyMod.getConfig();
        int validDaily = config.getSelectableDailyCandidates(false).size();
        int validWeekly = config.getSelectableWeeklyCandidates(false).size();
        source.method_9226(() -> TextUtil.info("任务系统模式："), false);
        // A null schema version prints as "未设置" (not set) instead of the text "null".
        source.method_9226(() -> class_2561.method_43470("  schemaVersion：" + (config.getSchemaVersion() == null ? "未设置" : config.getSchemaVersion()) + "，配置类型：" + config.getConfigTypeName()).method_27692(class_124.field_1080), false);
        source.method_9226(() -> class_2561.method_43470("  mode：" + config.getMode() + "，rewardProfile：" + config.getRewardProfile()).method_27692(class_124.field_1080), false);
        // In pool mode the shown count is the configured selection count; otherwise it is the size
        // of the candidate list. For example, with a selection count of 3 and 10 daily candidates,
        // pool mode shows 3 and non-pool mode shows 10.
        source.method_9226(() -> class_2561.method_43470("  每日任务数：" + (config.isPoolMode() ? config.getDailySelectionCount() : config.getDailyCandidates().size()) + "，每周任务数：" + (config.isPoolMode() ? config.getWeeklySelectionCount() : config.getWeeklyCandidates().size())).method_27692(class_124.field_1080), false);
        source.method_9226(() -> class_2561.method_43470("  每日槽位：" + slotSummary(config, true)).method_27692(class_124.field_1080), false);
        source.method_9226(() -> class_2561.method_43470("  每周槽位：" + slotSummary(config, false)).method_27692(class_124.field_1080), false);
        // Each candidate list is shown as its total size with the selectable count in brackets.
        // For example, 12 daily candidates of which getSelectableDailyCandidates(false) returns 10
        // print as "daily 12（有效 10）".
        source.method_9226(() -> class_2561.method_43470("  候选：daily " + config.getDailyCandidates().size() + "（有效 " + validDaily + "），weekly " + config.getWeeklyCandidates().size() + "（有效 " + validWeekly + "）").method_27692(class_124.field_1063), false);
        return 1;
    }

    /**
     * Builds a one-line description of the daily or weekly slot layout for mode. The three cases
     * depend on the pool-mode and category-pool-mode flags.
     */
    private static String slotSummary(BountyConfig config, boolean daily) {
        // Outside pool mode there are no slots, so it returns the text for fixed tasks.
        if (!config.isPoolMode()) return "固定任务";
        // In pool mode without category pools the layout is fixed text rather than read from
        // config. Daily needs at least 2 combat and 2 mining, weekly at least 1 of each, and the
        // rest are flex.
        if (!config.isCategoryPoolMode()) return daily ? "v2：战斗至少 2，挖掘至少 2，其余 flex" : "v2：战斗至少 1，挖掘至少 1，其余 flex";
        List<CategorySlot> slots = daily ? config.getDailySlots() : config.getWeeklySlots();
        // Each slot becomes "<displayName> x<count>", joined with the full-width comma "，". Slots
        // named A with count 2 and B with count 1 give "A x2，B x1", a single slot stands alone,
        // and an empty list gives "无" (none).
        return slots.stream().map(slot -> slot.category.displayName() + " x" + slot.count).reduce((left, right) -> left + "，" + right).orElse("无");
    }

    /**
     * The config is fetched only after reloadConfig, so the rest of the method works on the result
     * of the reload rather than on a reference taken beforehand.
     */
    private static int reload(class_2168 source) {
        DailyBountyMod.reloadConfig();
        BountyConfig config = DailyBountyMod.getConfig();
        // The registries are bound before players are reconciled, so reconciliation runs against
        // the reloaded config after it has been bound.
        config.bindRuntimeRegistries(source.method_9211().method_30611());
        var state = BountyStateManager.get(source.method_9211());
        // The returned count of repaired players is kept for the final success message.
        int repairedPlayers = state.refreshAndReconcileAllPlayers(config);
        // For each listed player, getOrCreatePlayer fetches the stored record or creates one.
        // Notification cycles are then synchronised to that record, and both progress trackers'
        // baselines are reset for the player.
        for (var player : source.method_9211().method_3760().method_14571()) {
            BountyNotificationTracker.synchronizeCycles(state.getOrCreatePlayer(player, config));
            FishingProgressTracker.resetBaseline(player);
            TradeProgressTracker.resetBaseline(player);
        }
        // The reconciled state and any records created in the loop are written out right away
        // instead of waiting for a later save.
        state.saveNow(source.method_9211());
        // The confirmation passes true where the informational messages pass false. It reads
        // "Config reloaded: N daily candidates, M weekly candidates; repaired K players' bounty
        // selection states."
        source.method_9226(() -> TextUtil.success("配置已重新加载："
                + config.getDailyCandidates().size() + " 个每日候选，"
                + config.getWeeklyCandidates().size() + " 个每周候选；已修复 "
                + repairedPlayers + " 个玩家悬赏选择状态。"), true);
        return 1;
    }

    /**
     * Wipes every bounty record of the target by the id from method_5667 and resets both progress
     * trackers' baselines for them. The state is then saved at once, the source gets a
     * confirmation and the target is told an admin reset their data. It works from any source,
     * since it does not use withPlayer.
     */
    private static int reset(class_2168 source, class_3222 target) {
        var state = BountyStateManager.get(source.method_9211());
        state.resetPlayer(target.method_5667(), DailyBountyMod.getConfig());
        FishingProgressTracker.resetBaseline(target);
        TradeProgressTracker.resetBaseline(target);
        state.saveNow(source.method_9211());
        source.method_9226(() -> TextUtil.success("已重置玩家 " + target.method_7334().getName() + " 的全部悬赏数据。"), true);
        target.method_7353(TextUtil.info("你的全部悬赏数据已被管理员重置。"), false);
        return 1;
    }

    /**
     * Two checks come before the item is given. If the executor is a player, it must pass
     * method_7337, which the error describes as being a creative-mode admin; a non-player executor
     * skips this check. The target must also pass method_7337. Either failure sends an error and
     * returns 0 without giving anything.
     */
    private static int giveEditor(class_2168 source, class_3222 target) {
        var executor = source.method_44023();
        if (executor != null && !executor.method_7337()) {
            source.method_9213(TextUtil.error("悬赏编辑器只能给予创造模式管理员。"));
            return 0;
        }
        if (!target.method_7337()) {
            source.method_9213(TextUtil.error("目标玩家必须处于创造模式才能获得悬赏编辑器。"));
            return 0;
        }
        DailyBountyItems.giveEditor(target);
        source.method_9226(() -> TextUtil.success("已给予 " + target.method_7334().getName() + " 悬赏编辑器。"), true);
        target.method_7353(TextUtil.info("你获得了悬赏编辑器。"), false);
        return 1;
    }

    /**
     * The self variant needs only one method_7337 check, because the caller is also the recipient.
     */
    private static int giveEditorSelf(class_3222 player) {
        if (!player.method_7337()) {
            player.method_7353(TextUtil.error("悬赏编辑器只能给予创造模式管理员。"), false);
            return 0;
        }
        DailyBountyItems.giveEditor(player);
        player.method_7353(TextUtil.success("已获得悬赏编辑器。"), false);
        return 1;
    }

    /**
     * Prints whether the config is pool or legacy fixed, both candidate counts, the absolute
     * config path and the number of saved player records.
     */
    private static int debug(class_2168 source) {
        BountyConfig config = DailyBountyMod.getConfig();
        var state = BountyStateManager.get(source.method_9211());
        source.method_9226(() -> TextUtil.info("调试信息："), false);
        source.method_9226(() -> class_2561.method_43470("  配置类型：" + (config.isPoolMode() ? "任务池" : "旧固定") + "，每日候选：" + config.getDailyCandidates().size() + "，每周候选：" + config.getWeeklyCandidates().size()).method_27692(class_124.field_1080), false);
        source.method_9226(() -> class_2561.method_43470("  配置路径：" + BountyConfig.getPath().toAbsolutePath()).method_27692(class_124.field_1080), false);
        source.method_9226(() -> class_2561.method_43470("  已保存玩家数据：" + state.getPlayerCount()).method_27692(class_124.field_1080), false);
        return 1;
    }

    /**
     * Shared guard for player-only commands. When method_44023 yields null, the source gets the
     * error "This command can only be run by a player" and 0; otherwise the action's int becomes
     * the command result.
     */
    private static int withPlayer(class_2168 source, PlayerAction action) {
        var player = source.method_44023();
        if (player == null) {
            source.method_9213(TextUtil.error("该指令只能由玩家执行。"));
            return 0;
        }
        return action.run(player);
    }

    /**
     * A primitive-int callback, so method references such as TaskService::submitAll and
     * BountyCommand::giveEditorSelf can supply the command result directly.
     */
    @FunctionalInterface
    private interface PlayerAction {
        int run(class_3222 player);
    }
}
