/*
 * Server-side entry point: it loads the bounty config, registers items, commands, networking and
 * the progress and notification trackers, then wires game events into TaskService. Kills by a
 * server player, block breaks and a once-a-second biome sample feed task progress. A block break
 * is reported twice, once as a mined block and once as a possible crop harvest. Other classes
 * reach the static config through getConfig, and only reloadConfig replaces it. Its
 * registry-dependent part is bound on SERVER_STARTED, when the running server's registry access is
 * available.
 */
package com.example.dailybounty;

import com.example.dailybounty.command.BountyCommand;
import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.event.BountyNotificationTracker;
import com.example.dailybounty.event.FishingProgressTracker;
import com.example.dailybounty.event.InventoryProgressTracker;
import com.example.dailybounty.event.TradeProgressTracker;
import com.example.dailybounty.item.DailyBountyItems;
import com.example.dailybounty.network.BountyEditorNetworking;
import com.example.dailybounty.network.BountyGuiNetworking;
import com.example.dailybounty.task.TaskService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_3222;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DailyBountyMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("daily_bounty");
    /**
     * Null until onInitialize calls reloadConfig. Every tracker and service reads it through
     * getConfig, so it must be loaded before anything that uses it runs.
     */
    private static BountyConfig config;
    /**
     * Counts server ticks up to 20 for the biome sample and is reset to 0 each time a sample runs.
     */
    private static int biomeTickCounter;

    public static BountyConfig getConfig() {
        return config;
    }

    public static void reloadConfig() {
        config = BountyConfig.load();
    }

    @Override
    public void onInitialize() {
        // Loads the config before any registration, since every handler registered below calls
        // getConfig.
        reloadConfig();
        DailyBountyItems.register();
        BountyCommand.register();
        BountyEditorNetworking.registerCommon();
        BountyGuiNetworking.registerCommon();
        InventoryProgressTracker.register();
        FishingProgressTracker.register();
        TradeProgressTracker.register();
        BountyNotificationTracker.register();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> config.bindRuntimeRegistries(server.method_30611()));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Only deaths whose attacker is a server player count; other causes of death are
            // skipped.
            if (damageSource.method_5529() instanceof class_3222 player) {
                TaskService.onEntityKilled(player, entity);
            }
        });
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (player instanceof class_3222 serverPlayer) {
                TaskService.onBlockMined(serverPlayer, state.method_26204());
                // The block directly below the broken one is passed as well, so the crop-harvest
                // check can also see what the broken block stood on.
                TaskService.onCropHarvested(serverPlayer, state, world.method_8320(pos.method_33096(pos.method_10264() - 1)));
            }
        });
        // Sample each online player's biome once a second
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // At 20 ticks per second this returns on 19 ticks out of 20; the 20th tick resets the
            // counter and samples every online player.
            if (++biomeTickCounter < 20) {
                return;
            }
            biomeTickCounter = 0;
            for (class_3222 player : server.method_3760().method_14571()) {
                // A biome with no registry key gives an empty Optional, and that player is skipped
                // for this sample.
                player.method_37908().method_23753(player.method_24515()).method_40230()
                        .ifPresent(key -> TaskService.onBiomeVisited(player, key.method_29177()));
            }
        });
        LOGGER.info("Daily Bounty initialized");
    }
}
