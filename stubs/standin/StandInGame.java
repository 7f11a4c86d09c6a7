// The stand-in game (host part), not Minecraft: a server with one overworld, players, the mod loaded from fabric.mod.json, and one client.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class StandInGame implements AutoCloseable {
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final StandInClient client = new StandInClient();
    private final Map<String, class_3222> known = new HashMap<>();
    private final List<String> consoleOutput = new ArrayList<>();
    private final class_2168 console;
    private boolean stopped;

    private StandInGame(Path gameDir) {
        Event.resetAll();
        FabricLoader.getInstance().setGameDir(gameDir);
        ClientPlayNetworking.client = client.minecraft();
        ClientPlayNetworking.player = null;
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(StandInGame.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        } catch (IOException | NullPointerException exception) {
            throw new IllegalStateException("No readable fabric.mod.json on the classpath", exception);
        }
        for (Object main : create(entrypoints, "main")) {
            ((ModInitializer) main).onInitialize();
        }
        for (Object clientMain : create(entrypoints, "client")) {
            ((ClientModInitializer) clientMain).onInitializeClient();
        }
        server = new MinecraftServer(gameDir);
        console = new class_2168(server, null, 4, text -> consoleOutput.add(text.getString()));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {
        }, class_2170.class_5364.field_25421);
        // Only SERVER_STARTED is fired here; Fabric fires SERVER_STARTING before it, so listeners
        // on that event never run in this stub.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    public static StandInGame start(Path gameDir) {
        return new StandInGame(gameDir);
    }

    private static List<Object> create(JsonObject entrypoints, String kind) {
        List<Object> result = new ArrayList<>();
        // Each entrypoint entry must be a plain class name string in this stub; Fabric Loader also
        // accepts objects with "value" and "adapter", and "Class::member" references, which fail
        // here.
        for (JsonElement name : entrypoints.has(kind) ? entrypoints.getAsJsonArray(kind) : new JsonArray()) {
            try {
                result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create entrypoint " + name, exception);
            }
        }
        return result;
    }

    public MinecraftServer server() {
        return server;
    }

    public StandInClient client() {
        return client;
    }

    public class_3222 join(String name, boolean op, boolean creative) {
        class_3222 online = player(name);
        if (online != null) {
            return online;
        }
        class_3222 player = known.computeIfAbsent(name, key -> {
            class_3222 created = new class_3222(server.method_30002(), new GameProfile(
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + key).getBytes(StandardCharsets.UTF_8)), key), new class_3442());
            created.blockPos = new class_2338(16 * known.size(), 64, 0);
            return created;
        });
        player.permissionLevel = op ? 4 : 0;
        player.creative = creative;
        server.method_3760().method_14571().add(player);
        setClientPlayer(player);
        // Fabric fires ServerPlayConnectionEvents.INIT before JOIN; this stub fires only JOIN.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {
        }, server);
        return player;
    }

    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        server.method_3760().method_14571().remove(player);
        player.field_7512 = null;
        if (ClientPlayNetworking.player == player) {
            client.close();
            ClientPlayNetworking.player = null;
        }
    }

    public class_3222 player(String name) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void setClientPlayer(class_3222 player) {
        if (ClientPlayNetworking.player != player) {
            client.close();
        }
        ClientPlayNetworking.player = player;
    }

    public int command(class_3222 player, String line) {
        return run(new class_2168(server, player, player.permissionLevel, text -> player.method_7353(text, false)), line);
    }

    public int consoleCommand(String line) {
        return run(console, line);
    }

    private int run(class_2168 source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470(exception.getMessage()));
            if (exception.getContext() != null) {
                source.method_9213(class_2561.method_43470(exception.getContext() + "<--[此处]"));
            }
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.method_9213(class_2561.method_43470("试图执行该命令时出现意外错误"));
        }
        return 0;
    }

    /** Completion suggestions for a partial command line, as the player would get them. */
    public List<String> complete(class_3222 player, String partial) {
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        class_2168 source = player == null ? console : new class_2168(server, player, player.permissionLevel, text -> {
        });
        return dispatcher.getCompletionSuggestions(dispatcher.parse(input, source)).join().getList().stream()
                .map(suggestion -> suggestion.getText()).toList();
    }

    public List<String> consoleOutput() {
        return consoleOutput;
    }

    public List<String> chat(class_3222 player) {
        return player.messages.stream().map(class_2561::getString).toList();
    }

    public void clearChat(class_3222 player) {
        player.messages.clear();
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
                class_1661 inventory = player.method_31548();
                for (int slot = 0; slot < inventory.method_5439(); slot++) {
                    class_1799 stack = inventory.method_5438(slot);
                    if (!stack.method_7960()) {
                        stack.method_7909().method_7888(stack, player.method_37908(), player, slot, slot == inventory.field_7545);
                    }
                }
            }
            // Only END_SERVER_TICK is fired per tick; Fabric also fires START_SERVER_TICK first,
            // and no world or entity ticking happens here beyond the inventory pass above.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    static <T> T lookup(class_2378<T> registry, String id, String what) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null || !registry.method_10250(key)) {
            throw new IllegalArgumentException("未知的" + what + "：" + id);
        }
        return registry.method_10223(key);
    }

    public void kill(class_3222 player, String entityId) {
        class_1299<?> type = lookup(class_7923.field_41177, entityId, "实体");
        if (!(type.method_5883(player.method_37908()) instanceof class_1309 entity)) {
            throw new IllegalArgumentException("不能生成的实体：" + entityId);
        }
        // Fabric fires ALLOW_DEATH first, which can cancel the death; this stub goes straight to
        // AFTER_DEATH.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, new class_1282(player));
    }

    public void mine(class_3222 player, String blockId) {
        harvest(player, lookup(class_7923.field_41175, blockId, "方块").method_9564(), null);
    }

    /** Breaks state above the player's head, with below (unless null) placed under it. */
    public void harvest(class_3222 player, class_2680 state, class_2680 below) {
        class_1937 world = player.method_37908();
        class_2338 pos = player.method_24515().method_33096(player.method_24515().method_10264() + 2);
        if (below != null) {
            world.method_8501(pos.method_33096(pos.method_10264() - 1), below);
        }
        world.method_8501(pos, class_2246.field_10124.method_9564());
        // Only AFTER is fired, with a null block entity; Fabric's BEFORE and CANCELED block-break
        // events never run in this stub.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
    }

    public void fish(class_3222 player, int count) {
        player.method_14248().method_15022(player, class_3468.field_15419.method_14956(class_3468.field_15391), count);
    }

    public void trade(class_3222 player, int count) {
        player.method_14248().method_15022(player, class_3468.field_15419.method_14956(class_3468.field_15378), count);
    }

    public void setBiome(class_3222 player, String biomeId) {
        class_2378<class_1959> biomes = server.method_30611().method_30530(class_7924.field_41236);
        player.method_37908().setBiome(player.method_24515(), biomes.method_47983(lookup(biomes, biomeId, "生物群系")));
    }

    public void give(class_3222 player, String itemId, int count) {
        class_1792 item = lookup(class_7923.field_41178, itemId, "物品");
        for (int left = count; left > 0; left -= item.method_7882()) {
            player.method_31548().method_7398(new class_1799(item, Math.min(left, item.method_7882())));
        }
    }

    public void craft(class_3222 player, String itemId, int count) {
        // Unlike crafting in the game, no recipe is checked and no ingredients are taken; the
        // items are simply given and the crafted statistic raised by count.
        give(player, itemId, count);
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId));
        player.method_14248().method_15022(player, class_3468.field_15370.method_14956(item), count);
    }

    public void hold(class_3222 player, String itemId) {
        class_1661 inventory = player.method_31548();
        inventory.method_5447(inventory.field_7545, new class_1799(lookup(class_7923.field_41178, itemId, "物品")));
    }

    public void use(class_3222 player) {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (stack.method_7960()) {
            return;
        }
        class_1799 result = stack.method_7909().method_7836(player.method_37908(), player, class_1268.field_5808).method_5466();
        if (result != stack) {
            player.method_31548().method_5447(player.method_31548().field_7545, result);
        }
    }

    public List<String> tooltip(String itemId) {
        class_1792 item = lookup(class_7923.field_41178, itemId, "物品");
        List<class_2561> lines = new ArrayList<>();
        item.method_7851(new class_1799(item), class_1792.class_9635.field_51353, lines, class_1836.field_41070);
        return lines.stream().map(class_2561::getString).toList();
    }

    public void clickSlot(class_3222 player, int slot) {
        if (player.field_7512 != null) {
            player.field_7512.method_7593(slot, 0, class_1713.field_7790, player);
        }
    }

    /** The open chest's non-empty slots: "slot N: name | lore1 | lore2". */
    public List<String> containerLines(class_3222 player) {
        List<String> lines = new ArrayList<>();
        if (player.field_7512 == null) {
            return lines;
        }
        for (int index = 0; index < player.field_7512.field_7761.size(); index++) {
            class_1799 stack = player.field_7512.field_7761.get(index).method_7677();
            if (stack.method_7960()) {
                continue;
            }
            class_2561 name = stack.method_57824(class_9334.field_49631);
            StringBuilder line = new StringBuilder("slot " + index + ": "
                    + (name != null ? name : stack.method_7909().method_7848()).getString());
            class_9290 lore = stack.method_57824(class_9334.field_49632);
            if (lore != null) {
                lore.lines().forEach(text -> line.append(" | ").append(text.getString()));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public void save() {
        server.method_30002().method_17983().method_125();
    }

    /**
     * Fabric's SERVER_STOPPING and SERVER_STOPPED events are not fired on stop in this stub;
     * players are disconnected and the world saved, nothing more.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
            leave(player);
        }
        save();
    }

    @Override
    public void close() {
        stop();
    }
}
