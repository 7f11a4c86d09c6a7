/*
 * Runs a server-side, in-game editor for the bounty task and reward configuration over three
 * custom play payloads. A refresh request, or a direct call to open, checks the player's
 * permission and sends back a snapshot of the live config. A save request is checked against the
 * live config and converted into task and reward definitions, with every problem collected along
 * the way. Only if no errors remain is the result written as pretty JSON, after a timestamped
 * backup. The config is then reloaded, stored player state is reconciled and persisted, and a
 * fresh snapshot with a status message is sent to the player.
 */
package com.example.dailybounty.network;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.config.RewardDefinition;
import com.example.dailybounty.config.RewardPoolDefinition;
import com.example.dailybounty.config.RewardProfileDefinition;
import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.data.BountyStateManager;
import com.example.dailybounty.editor.BountyEditorSnapshot;
import com.example.dailybounty.editor.BountyEditorSnapshotBuilder;
import com.example.dailybounty.event.BountyNotificationTracker;
import com.example.dailybounty.event.FishingProgressTracker;
import com.example.dailybounty.event.TradeProgressTracker;
import com.example.dailybounty.task.HarvestCropRules;
import com.example.dailybounty.task.TaskCategory;
import com.example.dailybounty.task.TaskType;
import com.example.dailybounty.util.TextUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class BountyEditorNetworking {
    /**
     * Pretty printing writes the saved config as indented JSON, so the file stays readable when
     * edited by hand later.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Backup names carry the time to the second, so two saves within the same second resolve to
     * the same backup name.
     */
    private static final DateTimeFormatter BACKUP_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private BountyEditorNetworking() {
    }

    /**
     * Registers the payload types in both directions together with the two server receivers. This
     * must run before any editor payload is sent or received. A refresh simply re-runs open for
     * the sending player.
     */
    public static void registerCommon() {
        PayloadTypeRegistry.playS2C().register(EditorDataPayload.ID, EditorDataPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RefreshPayload.ID, RefreshPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SavePayload.ID, SavePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RefreshPayload.ID, (payload, context) -> open(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SavePayload.ID, (payload, context) -> save(context.player(), payload));
    }

    /**
     * Sends the current snapshot with an empty message. A player who fails the check gets only the
     * chat notice and no payload.
     */
    public static void open(class_3222 player) {
        if (!canUseEditor(player, true)) {
            return;
        }
        send(player, buildSnapshot(player), "");
    }

    /**
     * Allowed only when the player is non-null and both method_7337 and method_5687 with level 2
     * hold. With notify set, a denied non-null player is told in chat; a null player is refused
     * silently.
     */
    public static boolean canUseEditor(class_3222 player, boolean notify) {
        boolean allowed = player != null && player.method_7337() && player.method_5687(2);
        if (!allowed && notify && player != null) {
            player.method_7353(TextUtil.error("悬赏编辑器只能由创造模式管理员使用。"), false);
        }
        return allowed;
    }

    /**
     * Permission is checked again here because any client can send a save payload without first
     * opening the editor.
     */
    private static void save(class_3222 player, SavePayload payload) {
        if (!canUseEditor(player, true)) {
            return;
        }
        BountyConfig current = DailyBountyMod.getConfig();
        // A config with no schema version, an older one, or one that is not in category-pool mode
        // is not written. The player gets the unchanged snapshot back, so the client shows the
        // stored state as read-only.
        if (current.getSchemaVersion() == null || current.getSchemaVersion() < BountyConfig.CURRENT_SCHEMA_VERSION || !current.isCategoryPoolMode()) {
            send(player, buildSnapshot(player), "当前配置不是 schema v3，编辑器只读。");
            return;
        }

        // Errors block the save while warnings are only reported. Checks keep going after a
        // failure, so one reply lists every problem.
        List<String> warnings = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        Map<String, RewardPoolDefinition> rootRewardPools = toRewardPools(payload.rootRewardPools(), "rewardPools", errors);
        String activeRewardProfileId = clean(payload.activeRewardProfileId());
        // The edited profile pools are always stored under the live profile name; the id sent by
        // the client only has to match it.
        if (!activeRewardProfileId.equals(current.getRewardProfile())) {
            errors.add("active rewardProfile 不匹配：" + activeRewardProfileId);
        }
        Map<String, RewardPoolDefinition> activeProfileRewardPools = toRewardPools(
            payload.activeProfileRewardPools(),
            "rewardProfiles." + current.getRewardProfile() + ".rewardPools",
            errors
        );
        // The candidate shares the live config's nested objects, but its two reward maps are
        // replaced by new maps, so the live config's maps are left unchanged.
        BountyConfig candidate = copyEditableConfig(current);
        candidate.rewardPools = rootRewardPools;
        candidate.rewardProfiles = copyRewardProfilesWithActive(current, current.getRewardProfile(), activeProfileRewardPools);
        // One id set spans both pools. For example, id "a" in dailyPool[0] and in weeklyPool[0] is
        // reported as a duplicate at weeklyPool[0].
        Set<String> ids = new HashSet<>();
        // The candidate is passed instead of the live config so that reward-pool lookups see the
        // edited pools.
        List<TaskDefinition> daily = toTasks(candidate, payload.dailyTasks(), "dailyPool", ids, errors, warnings, player.method_5682().method_30611());
        List<TaskDefinition> weekly = toTasks(candidate, payload.weeklyTasks(), "weeklyPool", ids, errors, warnings, player.method_5682().method_30611());
        // On any error nothing is written. The snapshot is rebuilt from the live config, which
        // replaces the client's edits with the stored state.
        if (!errors.isEmpty()) {
            send(player, buildSnapshot(player), "保存失败：" + String.join("；", errors));
            return;
        }
        candidate.dailyPool = daily;
        candidate.weeklyPool = weekly;

        Path configPath = BountyConfig.getPath();
        Path backupPath;
        try {
            // The backup is taken before the writer opens, because opening the writer truncates
            // the existing file. Any failure in backup, write or reload is caught below and
            // reported with the exception message.
            backupPath = backupConfig(configPath);
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8)) {
                GSON.toJson(candidate, writer);
            }
            reloadAfterSave(player.method_5682());
        } catch (Exception exception) {
            DailyBountyMod.LOGGER.error("Could not save bounty editor config", exception);
            send(player, buildSnapshot(player), "保存失败：" + exception.getMessage());
            return;
        }

        // Built after the reload, so the snapshot shows the config as it was just written and
        // parsed.
        BountyEditorSnapshot snapshot = buildSnapshot(player);
        String warningText = warnings.isEmpty() ? "" : " warning：" + String.join("；", warnings);
        // The backup file name goes to chat, while the payload message carries the warnings.
        player.method_7353(TextUtil.success("配置已保存并重新加载。备份：" + backupPath.getFileName()), false);
        send(player, snapshot, "配置已保存并重新加载。" + warningText);
    }

    /**
     * Converts one section's entries in order, skipping failed and duplicate ones. Each entry is
     * located as section[index] in messages, for example dailyPool[3].
     */
    private static List<TaskDefinition> toTasks(
        BountyConfig config,
        List<BountyEditorSnapshot.TaskEntry> entries,
        String section,
        Set<String> ids,
        List<String> errors,
        List<String> warnings,
        class_5455 registryManager
    ) {
        List<TaskDefinition> tasks = new ArrayList<>();
        for (int index = 0; index < entries.size(); index++) {
            BountyEditorSnapshot.TaskEntry entry = entries.get(index);
            String location = section + "[" + index + "]";
            TaskDefinition task = toTask(config, entry, location, errors, warnings, registryManager);
            // A null result means toTask has already recorded the error.
            if (task == null) {
                continue;
            }
            // The first task with an id is kept and each later one is reported. Set.add returns
            // false on a repeat.
            if (!ids.add(task.id)) {
                errors.add(location + " id 重复：" + task.id);
                continue;
            }
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * A LinkedHashMap keeps the client's pool order in the written JSON. A null list gives an
     * empty map with no error.
     */
    private static Map<String, RewardPoolDefinition> toRewardPools(List<BountyEditorSnapshot.RewardPoolEntry> entries, String section, List<String> errors) {
        Map<String, RewardPoolDefinition> pools = new LinkedHashMap<>();
        List<BountyEditorSnapshot.RewardPoolEntry> safeEntries = entries == null ? List.of() : entries;
        for (int index = 0; index < safeEntries.size(); index++) {
            BountyEditorSnapshot.RewardPoolEntry entry = safeEntries.get(index);
            String location = section + "[" + index + "]";
            String name = clean(entry.name());
            // Allows only lowercase letters, digits, underscore, hyphen and dot. For example,
            // "Gold Pool" fails on its capital letter and its space.
            if (name.isBlank() || !name.matches("[a-z0-9_\\-.]+")) {
                errors.add(location + " id 只能包含小写字母、数字、_、-、.");
                continue;
            }
            if (pools.containsKey(name)) {
                errors.add(location + " id 重复：" + name);
                continue;
            }
            List<RewardDefinition> rewards = toRewards(entry.rewards(), location + ".rewards", errors);
            // A pool left with no valid reward is dropped with its own error, in addition to any
            // per-reward errors already recorded.
            if (rewards.isEmpty()) {
                errors.add(location + " 至少需要一个奖励：" + name);
                continue;
            }
            pools.put(name, new RewardPoolDefinition(rewards));
        }
        return pools;
    }

    /**
     * Accepts exactly "xp" or "item" after trimming, so "XP" is reported as unsupported. Each
     * invalid entry adds one error and is skipped.
     */
    private static List<RewardDefinition> toRewards(List<BountyEditorSnapshot.RewardEntry> entries, String location, List<String> errors) {
        List<RewardDefinition> rewards = new ArrayList<>();
        List<BountyEditorSnapshot.RewardEntry> safeEntries = entries == null ? List.of() : entries;
        for (int index = 0; index < safeEntries.size(); index++) {
            BountyEditorSnapshot.RewardEntry entry = safeEntries.get(index);
            String entryLocation = location + "[" + index + "]";
            String type = clean(entry.type());
            if ("xp".equals(type)) {
                if (entry.amount() <= 0) {
                    errors.add(entryLocation + " xp 数量必须大于 0");
                    continue;
                }
                rewards.add(RewardDefinition.xp(entry.amount()));
                continue;
            }
            if (!"item".equals(type)) {
                errors.add(entryLocation + " reward type 不受支持：" + entry.type());
                continue;
            }
            String item = clean(entry.item());
            // The item counts as missing when method_12829 returns null or when
            // class_7923.field_41178 does not contain the id.
            class_2960 itemId = class_2960.method_12829(item);
            if (itemId == null || !class_7923.field_41178.method_10250(itemId)) {
                errors.add(entryLocation + " 物品不存在：" + item);
                continue;
            }
            if (entry.count() <= 0) {
                errors.add(entryLocation + " 物品数量必须大于 0");
                continue;
            }
            // The parsed id's string form is stored rather than the raw text.
            rewards.add(RewardDefinition.item(itemId.toString(), entry.count()));
        }
        return rewards;
    }

    /**
     * Checks run in a fixed order: id, text fields, type, category, amount, reputation, rewards.
     * The first failure returns null, so each task reports at most one error.
     */
    private static TaskDefinition toTask(
        BountyConfig config,
        BountyEditorSnapshot.TaskEntry entry,
        String location,
        List<String> errors,
        List<String> warnings,
        class_5455 registryManager
    ) {
        String id = clean(entry.id());
        if (id.isBlank() || !id.matches("[a-z0-9_\\-.]+")) {
            errors.add(location + " id 只能包含小写字母、数字、_、-、.");
            return null;
        }

        String title = clean(entry.title());
        String description = clean(entry.description());
        String target = clean(entry.target());
        if (title.isBlank() || description.isBlank() || target.isBlank()) {
            errors.add(location + " title / description / target 不能为空");
            return null;
        }

        TaskType type = parseStableType(entry.type());
        if (type == null) {
            errors.add(location + " type 不受支持：" + entry.type());
            return null;
        }
        TaskCategory category = parseCategory(entry.category());
        if (category == null) {
            errors.add(location + " category 不受支持：" + entry.category());
            return null;
        }
        if (entry.amount() <= 0) {
            errors.add(location + " amount 必须大于 0");
            return null;
        }

        // Reputation is optional, and null or blank leaves it null. "5" gives 5, while "-1" and
        // "abc" each give an error.
        Integer reputation = null;
        if (entry.reputation() != null && !entry.reputation().isBlank()) {
            try {
                reputation = Integer.parseInt(entry.reputation().trim());
                if (reputation < 0) {
                    errors.add(location + " reputation 必须为非负整数");
                    return null;
                }
            } catch (NumberFormatException exception) {
                errors.add(location + " reputation 必须为空或非负整数");
                return null;
            }
        }

        TaskDefinition task = new TaskDefinition();
        task.id = id;
        task.title = title;
        task.description = description;
        task.type = type;
        task.category = category;
        task.target = target;
        task.amount = entry.amount();
        task.rewardPool = clean(entry.rewardPool());
        task.reputation = reputation;
        // Direct rewards are carried over through RewardEntry::toDefinition; a null or empty list
        // is stored as null.
        task.rewards = entry.directRewards() == null || entry.directRewards().isEmpty()
            ? null
            : entry.directRewards().stream().map(BountyEditorSnapshot.RewardEntry::toDefinition).toList();

        boolean hasDirectRewards = task.rewards != null && !task.rewards.isEmpty();
        // A task must keep direct rewards or name a reward pool. With direct rewards present, the
        // pool name is not checked.
        if (!hasDirectRewards && task.rewardPool.isBlank()) {
            errors.add(location + " 需要 rewardPool，或保留已有 direct rewards");
            return null;
        }
        // An unknown pool is only a warning. The lookup runs against the candidate, so a pool
        // added in this same save is found.
        if (!hasDirectRewards && !BountyEditorSnapshotBuilder.rewardPoolExists(config, task.rewardPool)) {
            warnings.add(task.id + " 引用了不存在的 rewardPool：" + task.rewardPool);
        }
        addTargetWarning(task, warnings, registryManager);
        return task;
    }

    /**
     * Warns without blocking when a target cannot be confirmed. Targets starting with # are not
     * parsed, so the four registry-checked types always warn on them. Fishing accepts exactly
     * "#minecraft:fishes" or "any", and villager trades accept only "any".
     */
    private static void addTargetWarning(TaskDefinition task, List<String> warnings, class_5455 registryManager) {
        String target = clean(task.target);
        class_2960 id = target.startsWith("#") ? null : class_2960.method_12829(target);
        boolean exists = switch (task.type) {
            case KILL_ENTITY -> id != null && class_7923.field_41177.method_10250(id);
            case MINE_BLOCK -> id != null && class_7923.field_41175.method_10250(id);
            case SUBMIT_ITEM -> id != null && class_7923.field_41178.method_10250(id);
            // Biomes are looked up through the server's registry manager rather than a static
            // registry.
            case EXPLORE_BIOME -> id != null && registryManager.method_30530(class_7924.field_41236).method_10250(id);
            case HARVEST_CROP -> HarvestCropRules.isSupportedTarget(target);
            case FISHING -> "#minecraft:fishes".equals(target) || "any".equals(target);
            case VILLAGER_TRADE -> "any".equals(target);
            default -> true;
        };
        if (!exists) {
            warnings.add(task.id + " 目标ID当前不存在或不稳定：" + target + "（" + BountyEditorSnapshotBuilder.typeName(task.type) + "）");
        }
    }

    /**
     * Maps exactly seven lowercase names after trimming and returns null for anything else. For
     * example, "KILL_ENTITY" is rejected.
     */
    private static TaskType parseStableType(String value) {
        return switch (clean(value)) {
            case "kill_entity" -> TaskType.KILL_ENTITY;
            case "mine_block" -> TaskType.MINE_BLOCK;
            case "harvest_crop" -> TaskType.HARVEST_CROP;
            case "submit_item" -> TaskType.SUBMIT_ITEM;
            case "fishing" -> TaskType.FISHING;
            case "explore_biome" -> TaskType.EXPLORE_BIOME;
            case "villager_trade" -> TaskType.VILLAGER_TRADE;
            default -> null;
        };
    }

    /**
     * Maps ten lowercase category names and returns null otherwise. Note that "fishing" is valid
     * both here and as a type.
     */
    private static TaskCategory parseCategory(String value) {
        return switch (clean(value)) {
            case "combat" -> TaskCategory.COMBAT;
            case "mining" -> TaskCategory.MINING;
            case "farming" -> TaskCategory.FARMING;
            case "fishing" -> TaskCategory.FISHING;
            case "exploration" -> TaskCategory.EXPLORATION;
            case "submit" -> TaskCategory.SUBMIT;
            case "trade" -> TaskCategory.TRADE;
            case "challenge" -> TaskCategory.CHALLENGE;
            case "long_term" -> TaskCategory.LONG_TERM;
            case "flex" -> TaskCategory.FLEX;
            default -> null;
        };
    }

    /**
     * Makes a shallow copy: the fields set here are shared references with the source. dailyPool
     * and weeklyPool keep the new object's defaults until save assigns them.
     */
    private static BountyConfig copyEditableConfig(BountyConfig source) {
        BountyConfig copy = new BountyConfig();
        copy.schemaVersion = source.schemaVersion;
        copy.mode = source.mode;
        copy.rewardProfile = source.rewardProfile;
        copy.selection = source.selection;
        copy.rewardProfiles = source.rewardProfiles;
        copy.rewardPools = source.rewardPools;
        copy.settings = source.settings;
        copy.daily = source.daily;
        copy.weekly = source.weekly;
        return copy;
    }

    /**
     * Keeps every other profile as it is and replaces the active one outright with the edited
     * pools. If the active name already existed, the LinkedHashMap keeps it at its old position.
     */
    private static Map<String, RewardProfileDefinition> copyRewardProfilesWithActive(
        BountyConfig source,
        String activeRewardProfile,
        Map<String, RewardPoolDefinition> activeRewardPools
    ) {
        Map<String, RewardProfileDefinition> profiles = new LinkedHashMap<>();
        if (source.rewardProfiles != null) {
            profiles.putAll(source.rewardProfiles);
        }
        profiles.put(activeRewardProfile, new RewardProfileDefinition(activeRewardPools));
        return profiles;
    }

    /**
     * Backups go to a backups folder beside the config file. When no config exists yet, an empty
     * file is created so a path can still be returned. createFile throws if that name already
     * exists, which ends the save through the caller's catch.
     */
    private static Path backupConfig(Path configPath) throws IOException {
        Path backupDir = configPath.getParent().resolve("backups");
        Files.createDirectories(backupDir);
        Path backupPath = backupDir.resolve("tasks_" + BACKUP_TIME.format(LocalDateTime.now()) + ".json");
        if (Files.exists(configPath)) {
            Files.copy(configPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.createFile(backupPath);
        }
        return backupPath;
    }

    /**
     * Order matters here. The config is reloaded and bound to the runtime registries before the
     * state reconciles against it, and the state is saved only after every online player has been
     * adjusted.
     */
    private static void reloadAfterSave(MinecraftServer server) {
        DailyBountyMod.reloadConfig();
        BountyConfig config = DailyBountyMod.getConfig();
        config.bindRuntimeRegistries(server.method_30611());
        BountyStateManager state = BountyStateManager.get(server);
        // The returned count is used only for the log line below.
        int repairedPlayers = state.refreshAndReconcileAllPlayers(config);
        // Only players who are online are synchronized and have their fishing and trade baselines
        // reset.
        for (class_3222 player : server.method_3760().method_14571()) {
            BountyNotificationTracker.synchronizeCycles(state.getOrCreatePlayer(player, config));
            FishingProgressTracker.resetBaseline(player);
            TradeProgressTracker.resetBaseline(player);
        }
        state.saveNow(server);
        DailyBountyMod.LOGGER.info("Reloaded bounty editor config and repaired {} player selections.", repairedPlayers);
    }

    /**
     * For example, a 5000-character message becomes its first 4095 characters plus one ellipsis,
     * exactly 4096.
     */
    private static void send(class_3222 player, BountyEditorSnapshot snapshot, String message) {
        // The payload carries at most 4096 characters of message, so a long list of errors or warnings is cut short
        ServerPlayNetworking.send(player, new EditorDataPayload(snapshot, message.length() > 4096 ? message.substring(0, 4095) + "…" : message));
    }

    /**
     * Always reads the live global config, so after a failed save the snapshot shows the unchanged
     * stored state.
     */
    private static BountyEditorSnapshot buildSnapshot(class_3222 player) {
        return BountyEditorSnapshotBuilder.build(DailyBountyMod.getConfig(), player.method_5682().method_30611());
    }

    /**
     * Null becomes the empty string, so every later check treats a missing value as blank.
     */
    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Carries no data: the encoder writes nothing and the decoder creates a new empty record.
     */
    public record RefreshPayload() implements class_8710 {
        public static final class_8710.class_9154<RefreshPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("daily_bounty", "bounty_editor_refresh"));
        public static final class_9139<class_9129, RefreshPayload> CODEC =
            class_8710.method_56484((payload, buf) -> {
            }, buf -> new RefreshPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * The wire order is daily tasks, weekly tasks, root pools, active profile pools, then the
     * profile id of up to 256 characters. Java evaluates constructor arguments left to right,
     * which keeps the reads matched with the writes.
     */
    public record SavePayload(
        List<BountyEditorSnapshot.TaskEntry> dailyTasks,
        List<BountyEditorSnapshot.TaskEntry> weeklyTasks,
        List<BountyEditorSnapshot.RewardPoolEntry> rootRewardPools,
        List<BountyEditorSnapshot.RewardPoolEntry> activeProfileRewardPools,
        String activeRewardProfileId
    ) implements class_8710 {
        public static final class_8710.class_9154<SavePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("daily_bounty", "bounty_editor_save"));
        public static final class_9139<class_9129, SavePayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                writeTasks(buf, payload.dailyTasks());
                writeTasks(buf, payload.weeklyTasks());
                writeRewardPools(buf, payload.rootRewardPools());
                writeRewardPools(buf, payload.activeProfileRewardPools());
                // A null id is written as an empty string.
                buf.method_10788(payload.activeRewardProfileId() == null ? "" : payload.activeRewardProfileId(), 256);
            },
            buf -> new SavePayload(readTasks(buf), readTasks(buf), readRewardPools(buf), readRewardPools(buf), buf.method_10800(256))
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }

        /**
         * The count written equals the number of entries actually written, so the reader stays
         * aligned. For example, 600 tasks send 512, and the last 88 are dropped.
         */
        private static void writeTasks(class_9129 buf, List<BountyEditorSnapshot.TaskEntry> tasks) {
            List<BountyEditorSnapshot.TaskEntry> safeTasks = tasks == null ? List.of() : tasks;
            buf.method_10804(Math.min(512, safeTasks.size()));
            int count = 0;
            for (BountyEditorSnapshot.TaskEntry task : safeTasks) {
                if (count++ >= 512) {
                    break;
                }
                task.write(buf);
            }
        }

        /**
         * The count is clamped to between 0 and 512 whatever the sender claims, which limits the
         * list's initial size.
         */
        private static List<BountyEditorSnapshot.TaskEntry> readTasks(class_9129 buf) {
            int count = Math.min(512, Math.max(0, buf.method_10816()));
            List<BountyEditorSnapshot.TaskEntry> tasks = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                tasks.add(BountyEditorSnapshot.TaskEntry.read(buf));
            }
            return tasks;
        }

        /**
         * Same scheme as writeTasks with a cap of 256 pools; for example, 300 pools send 256.
         */
        private static void writeRewardPools(class_9129 buf, List<BountyEditorSnapshot.RewardPoolEntry> pools) {
            List<BountyEditorSnapshot.RewardPoolEntry> safePools = pools == null ? List.of() : pools;
            buf.method_10804(Math.min(256, safePools.size()));
            int count = 0;
            for (BountyEditorSnapshot.RewardPoolEntry pool : safePools) {
                if (count++ >= 256) {
                    break;
                }
                pool.write(buf);
            }
        }

        /**
         * The count is clamped to between 0 and 256 before any pool is read.
         */
        private static List<BountyEditorSnapshot.RewardPoolEntry> readRewardPools(class_9129 buf) {
            int count = Math.min(256, Math.max(0, buf.method_10816()));
            List<BountyEditorSnapshot.RewardPoolEntry> pools = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                pools.add(BountyEditorSnapshot.RewardPoolEntry.read(buf));
            }
            return pools;
        }
    }

    /**
     * Written as the snapshot followed by a message of up to 4096 characters, with null sent as an
     * empty string.
     */
    public record EditorDataPayload(BountyEditorSnapshot snapshot, String message) implements class_8710 {
        public static final class_8710.class_9154<EditorDataPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("daily_bounty", "bounty_editor_data"));
        public static final class_9139<class_9129, EditorDataPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                payload.snapshot().write(buf);
                buf.method_10788(payload.message() == null ? "" : payload.message(), 4096);
            },
            buf -> new EditorDataPayload(BountyEditorSnapshot.read(buf), buf.method_10800(4096))
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
