// Stand-in for Fabric API's ClientPlayNetworking, not the real class: the one client of the stand-in game.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    /** host-only, set by the stand-in game: the client, and the server player it plays as (null: not in a game). */
    public static class_310 client;
    public static class_3222 player;
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registering an id again replaces its handler (a restart in the same JVM). */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(id.id(), handler);
        return true;
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        return player != null && PayloadTypeRegistry.playC2S().has(id) && ServerPlayNetworking.hasReceiver(id);
    }

    /** Passes the payload through its C2S codec to the server handler, as the client's player. */
    public static void send(class_8710 payload) {
        if (player == null) {
            throw new IllegalStateException("Cannot send a payload when not in a game");
        }
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.playC2S().roundTrip(payload));
    }

    /** host-only: a decoded S2C payload reaches its client handler. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) {
            handler.receive(payload, new Context(client));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
