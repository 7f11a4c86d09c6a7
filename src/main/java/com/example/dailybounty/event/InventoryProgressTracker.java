/*
 * Turns changes in each online player's inventory and per-item statistics into bounty task
 * progress. The join handler does one-time grants and stores a baseline Snapshot in SNAPSHOTS,
 * keyed by player UUID. The end-of-tick handler calls sample for every online player once per 20
 * ticks. sample compares current totals with that snapshot and reports positive differences to
 * TaskService as collected or crafted items. Disconnects and the periodic prune drop snapshots, so
 * a returning player starts from a fresh baseline and nothing held at join counts.
 */
package com.example.dailybounty.event;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.data.PlayerBountyData;
import com.example.dailybounty.item.DailyBountyItems;
import com.example.dailybounty.task.TaskService;
import com.example.dailybounty.task.TaskType;
import com.example.dailybounty.util.TextUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class InventoryProgressTracker {
    /**
     * Shared by the join, disconnect and tick handlers set up in register; holds one baseline per
     * online player.
     */
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();
    /**
     * Counts server ticks since the last sample and is reset to 0 on the 20th, so ticks 1 to 19
     * return early and tick 20 samples.
     */
    private static int tickCounter;

    private InventoryProgressTracker() {
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            BountyStateManager state = BountyStateManager.get(server);
            PlayerBountyData data = state.getOrCreatePlayer(player, DailyBountyMod.getConfig());
            boolean saveData = false;
            // The flag is marked even when the player already owns a manual, so the manual is
            // granted at most once and a discarded one is not replaced on later joins.
            if (!data.isBountyManualGranted()) {
                if (!DailyBountyItems.playerHasManual(player)) {
                    DailyBountyItems.giveManual(player);
                }
                data.markBountyManualGranted();
                saveData = true;
            }
            if (!data.isWelcomeShown()) {
                player.method_7353(TextUtil.info("已启用。推荐右键使用悬赏手册，或输入 /bounty gui；/bounty board 仍可使用。"), false);
                data.markWelcomeShown();
                saveData = true;
            }
            // Saves only when a flag changed, so ordinary rejoins skip the write.
            if (saveData) {
                state.saveNow(server);
            }
            // Baseline taken at join, so items already held and statistics already counted are not
            // reported as new progress.
            SNAPSHOTS.put(player.method_5667(), createSnapshot(player));
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> SNAPSHOTS.remove(handler.method_32311().method_5667()));

        // Sample online players every 20 ticks
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;
            if (tickCounter < 20) {
                return;
            }
            tickCounter = 0;

            Set<UUID> online = new HashSet<>();
            for (class_3222 player : server.method_3760().method_14571()) {
                online.add(player.method_5667());
                // Makes sure the player's data exists before sample can report progress through
                // TaskService.
                BountyStateManager.get(server).getOrCreatePlayer(player, DailyBountyMod.getConfig());
                sample(player);
            }

            // Prunes snapshots of players missing from this tick's online list, covering any that
            // the disconnect handler left behind.
            SNAPSHOTS.keySet().removeIf(id -> !online.contains(id));
        });
    }

    /**
     * Reports inventory gains against per-item high-water marks and statistic gains against the
     * last sample, and only positive increases. Example: the snapshot holds 10 stone and the
     * player now holds 14, so onItemCollected receives 4; dropping to 4 and then gathering back to
     * 12 later reports only 2.
     */
    private static void sample(class_3222 player) {
        Map<class_2960, Integer> currentInventory = inventoryTotals(player);
        Snapshot previous = SNAPSHOTS.get(player.method_5667());
        Set<class_1792> craftedTargets = configuredCraftTargets();

        // No baseline yet: record one and report nothing this round.
        if (previous == null) {
            SNAPSHOTS.put(player.method_5667(), createSnapshot(player));
            return;
        }

        for (Map.Entry<class_2960, Integer> entry : currentInventory.entrySet()) {
            int increase = entry.getValue() - previous.inventory.getOrDefault(entry.getKey(), 0);
            // Ids that are no longer in the item registry are skipped before the lookup.
            if (increase > 0 && class_7923.field_41178.method_10250(entry.getKey())) {
                TaskService.onItemCollected(player, class_7923.field_41178.method_10223(entry.getKey()), increase);
            }
        }

        Map<class_2960, Integer> currentCrafted = craftedStats(player, craftedTargets);
        for (Map.Entry<class_2960, Integer> entry : currentCrafted.entrySet()) {
            Integer oldValue = previous.crafted.get(entry.getKey());
            // Targets without a previous baseline are skipped this round
            if (oldValue == null) {
                continue;
            }
            int increase = entry.getValue() - oldValue;
            if (increase > 0 && class_7923.field_41178.method_10250(entry.getKey())) {
                TaskService.onItemCrafted(player, class_7923.field_41178.method_10223(entry.getKey()), increase);
            }
        }

        // Keep the most held of each item, so items stored or dropped and taken back don't count again
        currentInventory.forEach((id, count) -> previous.inventory.merge(id, count, Math::max));
        // Replaced whole, so targets removed from the config disappear and newly added targets get
        // their first baseline here.
        previous.crafted = currentCrafted;
    }

    private static Snapshot createSnapshot(class_3222 player) {
        return new Snapshot(inventoryTotals(player), craftedStats(player, configuredCraftTargets()));
    }

    /**
     * Sums stack counts per item id across every slot the inventory reports and skips empty
     * stacks; two stacks of 64 and 10 give 74.
     */
    private static Map<class_2960, Integer> inventoryTotals(class_3222 player) {
        Map<class_2960, Integer> totals = new HashMap<>();
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7960()) {
                totals.merge(class_7923.field_41178.method_10221(stack.method_7909()), stack.method_7947(), Integer::sum);
            }
        }
        return totals;
    }

    /**
     * Rebuilt on each call from the current config, so config edits apply on the next sample. Only
     * CRAFT_ITEM tasks count. A target starting with # names an item tag and expands to every
     * registered item in it; any other target is parsed as an item id, and unparseable or
     * unregistered ids are skipped. The set removes duplicates from overlapping tasks.
     */
    private static Set<class_1792> configuredCraftTargets() {
        Set<class_1792> items = new HashSet<>();
        for (TaskDefinition task : DailyBountyMod.getConfig().allTasks()) {
            if (task.type != TaskType.CRAFT_ITEM) {
                continue;
            }
            if (task.target.startsWith("#")) {
                String tagId = task.target.substring(1);
                class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, class_2960.method_60654(tagId));
                class_7923.field_41178.method_40270()
                        .filter(entry -> entry.method_40220(tag))
                        .map(entry -> entry.comp_349())
                        .forEach(items::add);
            } else {
                class_2960 id = class_2960.method_12829(task.target);
                if (id != null && class_7923.field_41178.method_10250(id)) {
                    items.add(class_7923.field_41178.method_10223(id));
                }
            }
        }
        return items;
    }

    /**
     * Holds one entry per target, zeros included, read from the player's statistic counter for
     * that item; these are the values sample reports as crafted.
     */
    private static Map<class_2960, Integer> craftedStats(class_3222 player, Set<class_1792> targets) {
        Map<class_2960, Integer> values = new HashMap<>();
        for (class_1792 item : targets) {
            values.put(class_7923.field_41178.method_10221(item), player.method_14248().method_15024(class_3468.field_15370, item));
        }
        return values;
    }

    /**
     * Mutable: sample raises the inventory counts in place and swaps in a new crafted map each
     * round.
     */
    private static final class Snapshot {
        private Map<class_2960, Integer> inventory;
        private Map<class_2960, Integer> crafted;

        private Snapshot(Map<class_2960, Integer> inventory, Map<class_2960, Integer> crafted) {
            this.inventory = inventory;
            this.crafted = crafted;
        }
    }
}
