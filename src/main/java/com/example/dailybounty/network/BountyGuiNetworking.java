/*
 * Defines the two payloads that carry the bounty panel between server and client, and the server's
 * handling of the panel's button presses. registerCommon registers the snapshot payload for
 * server-to-client, the action payload for client-to-server, and a global receiver for actions.
 * The receiver maps each action string to a TaskService call and then reopens the panel through
 * BountyGuiService. Each payload record carries its namespaced id and a codec, and the id picks
 * the codec on both ends.
 */
package com.example.dailybounty.network;

import com.example.dailybounty.gui.BountyGuiService;
import com.example.dailybounty.gui.BountyGuiSnapshot;
import com.example.dailybounty.task.TaskService;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The panel's wire format: the snapshot (server to client) and the panel's button actions (client to server). */
public final class BountyGuiNetworking {
    private BountyGuiNetworking() {
    }

    /**
     * Both payload types must be registered before either is sent. Registering the receiver here
     * is what routes decoded action payloads into handle.
     */
    public static void registerCommon() {
        PayloadTypeRegistry.playS2C().register(GuiDataPayload.ID, GuiDataPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuiActionPayload.ID, GuiActionPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(GuiActionPayload.ID, (payload, context) -> handle(context.player(), payload));
    }

    private static void handle(class_3222 player, GuiActionPayload payload) {
        // A null task id becomes an empty string. The decoding codec always yields strings, so
        // null can only come from a payload built on the server side.
        String taskId = payload.taskId() == null ? "" : payload.taskId();
        switch (payload.action() == null ? "" : payload.action()) {
            case "claim" -> TaskService.claim(player, taskId);
            case "submit" -> TaskService.submit(player, taskId, null);
            case "claim_all" -> TaskService.claimAll(player);
            case "notify_on" -> TaskService.setNotifyEnabled(player, true);
            case "notify_off" -> TaskService.setNotifyEnabled(player, false);
            // Refresh changes nothing but still falls through to the reopen below, so the player
            // gets the panel rebuilt from current data.
            case "refresh" -> {
            }
            // An unknown action returns early, so it neither changes state nor reopens the panel.
            default -> {
                return;
            }
        }
        // Reached after every known action, so the panel always shows the state that follows the
        // action.
        BountyGuiService.open(player);
    }

    public record GuiDataPayload(BountyGuiSnapshot snapshot) implements class_8710 {
        public static final class_8710.class_9154<GuiDataPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("daily_bounty", "bounty_gui_data"));
        /**
         * Encoding and decoding are both delegated to the snapshot, so its write and read must
         * handle fields in the same order.
         */
        public static final class_9139<class_9129, GuiDataPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> payload.snapshot().write(buf),
                buf -> new GuiDataPayload(BountyGuiSnapshot.read(buf)));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record GuiActionPayload(String action, String taskId) implements class_8710 {
        public static final class_8710.class_9154<GuiActionPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("daily_bounty", "bounty_gui_action"));
        /**
         * Writes the action and then the task id as strings capped at 64 and 256. A null field is
         * written as an empty string.
         */
        public static final class_9139<class_9129, GuiActionPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> {
                    buf.method_10788(payload.action() == null ? "" : payload.action(), 64);
                    buf.method_10788(payload.taskId() == null ? "" : payload.taskId(), 256);
                },
                buf -> new GuiActionPayload(buf.method_10800(64), buf.method_10800(256)));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
