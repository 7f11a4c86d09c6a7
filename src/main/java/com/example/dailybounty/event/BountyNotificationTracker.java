/*
 * Sends bounty notices to players in chat. On join, a player with notifications enabled gets a
 * summary of daily and weekly progress and the claimable count. Every joining player then has the
 * notified cycle keys synchronized, and the state is flagged for saving. Once a second, every
 * online player with notifications enabled is checked for two things. The first is a cycle
 * refresh, meaning the current daily or weekly key differs from the last one announced. The second
 * is claimable rewards not mentioned in the last ten minutes. Because join always synchronizes the
 * keys first, a refresh that happened while a player was offline produces no separate refresh
 * notice.
 */
package com.example.dailybounty.event;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.data.PlayerBountyData;
import com.example.dailybounty.task.TaskService;
import com.example.dailybounty.util.TextUtil;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

public final class BountyNotificationTracker {
    /**
     * 10 × 60 × 1000 = 600000 ms is the minimum gap between claimable reminders.
     */
    private static final long REMINDER_INTERVAL_MILLIS = 10L * 60L * 1000L;
    /**
     * This class's own tick counter, separate from the other trackers, driving its once-a-second
     * check.
     */
    private static int tickCounter;

    private BountyNotificationTracker() {
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            BountyStateManager state = BountyStateManager.get(server);
            PlayerBountyData data = state.getOrCreatePlayer(player, DailyBountyMod.getConfig());
            if (data.isBountyNotifyEnabled()) {
                TaskService.BountySummary summary = TaskService.bountySummary(DailyBountyMod.getConfig(), data);
                player.method_7353(TextUtil.info("悬赏概况：每日 " + summary.dailyCompleted() + "/" + summary.dailyTotal()
                        + "，每周 " + summary.weeklyCompleted() + "/" + summary.weeklyTotal()
                        + "，可领取 " + summary.claimable() + " 个。"), false);
                if (summary.claimable() > 0) {
                    // Recording the reminder time here makes the tick check wait a full interval
                    // before repeating the count the summary just showed.
                    data.markClaimableReminder(System.currentTimeMillis());
                }
            }
            // Runs even with notifications off, so cycle changes made before this join never lead
            // to a refresh notice later.
            synchronizeCycles(data);
            // Flags the saved state dirty so the synchronized keys and any reminder time are
            // written out.
            state.method_80();
        });

        // Check reminders and cycle changes once a second
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++tickCounter < 20) {
                return;
            }
            tickCounter = 0;
            BountyStateManager state = BountyStateManager.get(server);
            for (class_3222 player : server.method_3760().method_14571()) {
                PlayerBountyData data = state.getOrCreatePlayer(player, DailyBountyMod.getConfig());
                // Players with notifications off are skipped entirely, and the state is flagged
                // for saving only when check reports a change.
                if (data.isBountyNotifyEnabled() && check(player, data)) {
                    state.method_80();
                }
            }
        });
    }

    public static void synchronizeCycles(PlayerBountyData data) {
        data.synchronizeNotifiedCycleKeys();
    }

    private static boolean check(class_3222 player, PlayerBountyData data) {
        boolean changed = false;
        // Each flag stays true from the moment the current cycle key differs from the last
        // announced one until synchronizeCycles copies the current key over.
        boolean daily = !data.getLastDailyDate().equals(data.getLastNotifiedDailyCycleKey());
        boolean weekly = !data.getLastWeeklyKey().equals(data.getLastNotifiedWeeklyCycleKey());
        if (daily || weekly) {
            // One combined message when both cycles refreshed, otherwise the one that did.
            String which = daily && weekly ? "每日和每周" : daily ? "每日" : "每周";
            player.method_7353(TextUtil.info(which + "悬赏已刷新，输入 /bounty board 查看新任务。"), false);
            synchronizeCycles(data);
            changed = true;
        }
        int claimable = TaskService.bountySummary(DailyBountyMod.getConfig(), data).claimable();
        long now = System.currentTimeMillis();
        // A reminder sent at time t blocks further reminders until t + 600000 ms, however many
        // rewards become claimable in between.
        if (claimable > 0 && now - data.getLastClaimableReminderMillis() >= REMINDER_INTERVAL_MILLIS) {
            player.method_7353(TextUtil.success("你有 " + claimable + " 个悬赏奖励可以领取，输入 /bounty claimall 或右键悬赏手册领取。"), false);
            data.markClaimableReminder(now);
            changed = true;
        }
        return changed;
    }
}
