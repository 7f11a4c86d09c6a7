/*
 * Keeps one PlayerBountyData per player UUID plus a single selection salt, held in a state object
 * that get fetches from the server by TYPE and SAVE_ID. getOrCreatePlayer creates an entry the
 * first time a player is seen, records the player's current name, and reconciles their bounties
 * against the current time. The bulk, reset and reroll paths do the same kind of work over other
 * sets of players. Paths that change data call method_80, and method_75 and fromNbt turn the whole
 * state into and out of a compound holding a SelectionSalt long and a Players list.
 */
package com.example.dailybounty.data;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.config.BountyConfig;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class BountyStateManager extends class_18 {
    private static final String SAVE_ID = "daily_bounty";
    private static final class_18.class_8645<BountyStateManager> TYPE = new class_18.class_8645<>(
            BountyStateManager::new,
            BountyStateManager::fromNbt,
            null
    );

    private final Map<UUID, PlayerBountyData> players = new HashMap<>();
    /**
     * Passed to every refresh, reset and reroll call. A new state starts with a random value, and
     * fromNbt replaces it with the saved one when the compound has it.
     */
    private long selectionSalt = ThreadLocalRandom.current().nextLong();

    public static BountyStateManager get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, SAVE_ID);
    }

    public PlayerBountyData getOrCreatePlayer(class_3222 player, BountyConfig config) {
        // The name update runs before the refresh, and the |= below still runs the refresh when
        // the name already changed.
        PlayerBountyData data = this.players.computeIfAbsent(player.method_5667(), PlayerBountyData::new);
        boolean changed = data.updateLastKnownPlayerName(player.method_7334().getName());
        changed |= data.refreshAndReconcile(config, LocalDateTime.now(), this.selectionSalt);
        if (changed) {
            this.method_80();
        }
        return data;
    }

    public PlayerBountyData getPlayer(UUID playerId) {
        return this.players.get(playerId);
    }

    public int getPlayerCount() {
        return this.players.size();
    }

    public List<PlayerBountyData> getPlayers() {
        // Returns an unmodifiable copy, so later map changes do not show up in the returned list.
        return List.copyOf(this.players.values());
    }

    public int refreshAndReconcileAllPlayers(BountyConfig config) {
        int changedCount = 0;
        // One timestamp for the whole loop, so every player is reconciled against the same
        // instant.
        LocalDateTime now = LocalDateTime.now();
        for (PlayerBountyData data : this.players.values()) {
            if (data.refreshAndReconcile(config, now, this.selectionSalt)) {
                changedCount++;
            }
        }
        // method_80 is called once however many players changed, and not at all when the count is
        // 0.
        if (changedCount > 0) {
            this.method_80();
        }
        return changedCount;
    }

    public void resetPlayer(UUID playerId, BountyConfig config) {
        // Creates the entry from the UUID alone when it is missing, so no player name is recorded
        // on this path.
        PlayerBountyData data = this.players.computeIfAbsent(playerId, PlayerBountyData::new);
        data.reset(config, LocalDateTime.now(), this.selectionSalt);
        this.method_80();
    }

    public void rerollPlayer(class_3222 player, BountyConfig config, boolean rerollDaily, boolean rerollWeekly) {
        // Goes through getOrCreatePlayer first, so the entry exists and is reconciled before the
        // reroll; method_80 follows whether or not the reroll changed anything.
        PlayerBountyData data = this.getOrCreatePlayer(player, config);
        data.reroll(config, this.selectionSalt, rerollDaily, rerollWeekly);
        this.method_80();
    }

    public void saveNow(MinecraftServer server) {
        this.method_80();
        server.method_30002().method_17983().method_125();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        nbt.method_10544("SelectionSalt", this.selectionSalt);
        class_2499 playerList = new class_2499();
        // Players are sorted by UUID, so the list order does not depend on HashMap iteration
        // order.
        this.players.values().stream()
                .sorted((left, right) -> left.getPlayerId().compareTo(right.getPlayerId()))
                .forEach(playerData -> playerList.add(playerData.toNbt()));
        nbt.method_10566("Players", playerList);
        return nbt;
    }

    private static BountyStateManager fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        BountyStateManager state = new BountyStateManager();
        if (nbt.method_10545("SelectionSalt")) {
            state.selectionSalt = nbt.method_10537("SelectionSalt");
        } else {
            state.method_80();
        }
        class_2499 playerList = nbt.method_10554("Players", class_2520.field_33260);
        for (int index = 0; index < playerList.size(); index++) {
            // Each list element is parsed on its own, so one bad entry does not stop the rest from
            // loading.
            try {
                PlayerBountyData playerData = PlayerBountyData.fromNbt(playerList.method_10602(index));
                state.players.put(playerData.getPlayerId(), playerData);
            } catch (RuntimeException exception) {
                DailyBountyMod.LOGGER.error("Skipped invalid saved bounty data at player index {}", index, exception);
            }
        }
        return state;
    }
}
