/*
 * Reusable sampler for one custom statistic. It keeps the last seen value per player UUID, seeds
 * that value on join and drops it on disconnect. Every 20 server ticks it compares each online
 * player's current value with the stored one. Only positive differences reach the callback, so a
 * stat that drops or stays the same produces nothing.
 */
package com.example.dailybounty.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;

/** Samples one custom stat of every online player once a second and hands on each increase. */
final class CustomStatTracker {
    /**
     * Last sampled value per player. While a player has no entry, the next sample only records a
     * baseline.
     */
    private final Map<UUID, Integer> baselines = new HashMap<>();
    private final class_2960 statId;
    private final BiConsumer<class_3222, Integer> onIncrease;
    private int tickCounter;

    CustomStatTracker(class_2960 statId, BiConsumer<class_3222, Integer> onIncrease) {
        this.statId = statId;
        this.onIncrease = onIncrease;
    }

    void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> resetBaseline(handler.method_32311()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> baselines.remove(handler.method_32311().method_5667()));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++tickCounter < 20) {
                return;
            }
            tickCounter = 0;
            for (class_3222 player : server.method_3760().method_14571()) {
                int value = read(player);
                // put stores the new value and returns the old one in one step. Example: stored 5,
                // now 8, so onIncrease receives 3; stored null, so nothing is reported.
                Integer previous = baselines.put(player.method_5667(), value);
                if (previous != null && value > previous) {
                    onIncrease.accept(player, value - previous);
                }
            }
        });
    }

    /**
     * Sets the stored value to the current stat, so any increase before this call is never
     * reported.
     */
    void resetBaseline(class_3222 player) {
        baselines.put(player.method_5667(), read(player));
    }

    private int read(class_3222 player) {
        return player.method_14248().method_15024(class_3468.field_15419, statId);
    }
}
