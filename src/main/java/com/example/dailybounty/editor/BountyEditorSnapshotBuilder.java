/*
 * Builds a BountyEditorSnapshot from a BountyConfig for the in-game editor. The snapshot carries
 * editability, warnings, reward pool views, sorted target choice lists drawn from registries, and
 * the daily and weekly task entries. Reward pools come from two maps: the root rewardPools and the
 * rewardPools of the active reward profile. When a name appears in both, the profile pool wins as
 * long as its rewards list is non-null. Null strings, counts and lists from the config are turned
 * into empty strings, zeros or empty lists. Biome choices need a registry manager and are empty
 * without one.
 */
package com.example.dailybounty.editor;

import com.example.dailybounty.config.BountyConfig;
import com.example.dailybounty.config.RewardDefinition;
import com.example.dailybounty.config.RewardPoolDefinition;
import com.example.dailybounty.config.RewardProfileDefinition;
import com.example.dailybounty.config.TaskDefinition;
import com.example.dailybounty.task.TaskCategory;
import com.example.dailybounty.task.TaskType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class BountyEditorSnapshotBuilder {
    private BountyEditorSnapshotBuilder() {
    }

    public static BountyEditorSnapshot build(BountyConfig config) {
        // Without a registry manager, the snapshot's biome choice list is empty.
        return build(config, null);
    }

    public static BountyEditorSnapshot build(BountyConfig config, class_5455 registryManager) {
        // Editable only when the schema version is set, at or above CURRENT_SCHEMA_VERSION, and
        // category pool mode is on; a config with a null schema version is therefore never
        // editable.
        boolean editable = config.getSchemaVersion() != null && config.getSchemaVersion() >= BountyConfig.CURRENT_SCHEMA_VERSION && config.isCategoryPoolMode();
        List<String> warnings = new ArrayList<>();
        if (!editable) {
            warnings.add("当前配置不是 schema v3。请先迁移到 schema v3 后再使用游戏内编辑器。");
        }
        // Pool reference warnings are added even when the config is not editable.
        warnings.addAll(rewardPoolWarnings(config, config.dailyPool, "dailyPool"));
        warnings.addAll(rewardPoolWarnings(config, config.weeklyPool, "weeklyPool"));

        return new BountyEditorSnapshot(
                BountyConfig.getPath().toAbsolutePath().toString(),
                config.getSchemaVersion() == null ? 0 : config.getSchemaVersion(),
                config.getMode(),
                config.getRewardProfile(),
                editable,
                warnings,
                rewardPoolNames(config),
                rewardPoolEntries(config),
                rootRewardPoolEntries(config),
                profileRewardPoolEntries(config),
                entityChoices(),
                blockChoices(),
                itemChoices(),
                biomeChoices(registryManager),
                toEntries(config.dailyPool),
                toEntries(config.weeklyPool)
        );
    }

    private static List<BountyEditorSnapshot.TargetChoice> entityChoices() {
        List<BountyEditorSnapshot.TargetChoice> choices = new ArrayList<>();
        for (class_2960 id : class_7923.field_41177.method_10235()) {
            class_1299<?> entityType = class_7923.field_41177.method_10223(id);
            // One fixed entity type is left out of the entity choices.
            if (class_1299.field_6097.equals(entityType)) {
                continue;
            }
            choices.add(choice(id, entityType.method_5897().getString()));
        }
        return sortedChoices(choices);
    }

    private static List<BountyEditorSnapshot.TargetChoice> blockChoices() {
        List<BountyEditorSnapshot.TargetChoice> choices = new ArrayList<>();
        for (class_2960 id : class_7923.field_41175.method_10235()) {
            class_2248 block = class_7923.field_41175.method_10223(id);
            // One fixed block is left out of the block choices; items have no such exclusion.
            if (class_2246.field_10124.equals(block)) {
                continue;
            }
            choices.add(choice(id, block.method_9518().getString()));
        }
        return sortedChoices(choices);
    }

    private static List<BountyEditorSnapshot.TargetChoice> itemChoices() {
        List<BountyEditorSnapshot.TargetChoice> choices = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            class_1792 item = class_7923.field_41178.method_10223(id);
            choices.add(choice(id, item.method_7848().getString()));
        }
        return sortedChoices(choices);
    }

    private static List<BountyEditorSnapshot.TargetChoice> biomeChoices(class_5455 registryManager) {
        if (registryManager == null) {
            return List.of();
        }
        class_2378<class_1959> registry = registryManager.method_30530(class_7924.field_41236);
        List<BountyEditorSnapshot.TargetChoice> choices = new ArrayList<>();
        for (class_2960 id : registry.method_10235()) {
            choices.add(choice(id, readableName(id)));
        }
        return sortedChoices(choices);
    }

    private static BountyEditorSnapshot.TargetChoice choice(class_2960 id, String displayName) {
        return new BountyEditorSnapshot.TargetChoice(
                id.toString(),
                displayName == null || displayName.isBlank() ? readableName(id) : displayName,
                id.method_12836()
        );
    }

    private static List<BountyEditorSnapshot.TargetChoice> sortedChoices(List<BountyEditorSnapshot.TargetChoice> choices) {
        // Sorting is by plain string order of the full id, so choices from one namespace sit
        // together.
        choices.sort(Comparator.comparing(BountyEditorSnapshot.TargetChoice::id));
        return choices;
    }

    private static String readableName(class_2960 id) {
        // Underscores become spaces; for example, if method_12832 returns "oak_log", the result is
        // "oak log". If that part is blank, the full id string is used.
        String value = id.method_12832().replace('_', ' ');
        return value.isBlank() ? id.toString() : value;
    }

    private static List<String> rewardPoolNames(BountyConfig config) {
        // The set removes names found in both the root and profile maps, and the sort afterwards
        // makes insertion order irrelevant.
        Set<String> names = new LinkedHashSet<>();
        if (config.rewardPools != null) {
            names.addAll(config.rewardPools.keySet());
        }
        RewardProfileDefinition profile = config.rewardProfiles == null ? null : config.rewardProfiles.get(config.getRewardProfile());
        if (profile != null && profile.rewardPools != null) {
            names.addAll(profile.rewardPools.keySet());
        }
        return names.stream().sorted(Comparator.naturalOrder()).toList();
    }

    private static List<BountyEditorSnapshot.RewardPoolEntry> rewardPoolEntries(BountyConfig config) {
        List<BountyEditorSnapshot.RewardPoolEntry> entries = new ArrayList<>();
        for (String name : rewardPoolNames(config)) {
            // An entry is marked "profile" whenever the active profile defines the name, even if
            // that pool's rewards are null and resolveRewardPool then falls back to the root pool.
            // The last field is true only for root-sourced entries.
            boolean profile = activeProfilePool(config, name) != null;
            entries.add(new BountyEditorSnapshot.RewardPoolEntry(
                    name,
                    rewardEntries(resolveRewardPool(config, name)),
                    profile ? "profile" : "root",
                    !profile
            ));
        }
        return entries;
    }

    /**
     * Unlike rewardPoolEntries, this view lists root pools as written, ignoring any profile
     * override of the same name.
     */
    private static List<BountyEditorSnapshot.RewardPoolEntry> rootRewardPoolEntries(BountyConfig config) {
        if (config.rewardPools == null || config.rewardPools.isEmpty()) {
            return List.of();
        }
        List<BountyEditorSnapshot.RewardPoolEntry> entries = new ArrayList<>();
        config.rewardPools.keySet().stream()
                .sorted(Comparator.naturalOrder())
                .forEach(name -> entries.add(new BountyEditorSnapshot.RewardPoolEntry(
                        name,
                        rewardEntries(resolveRootRewardPool(config, name)),
                        "root",
                        true
                )));
        return entries;
    }

    /**
     * Lists only the active profile's pools; a pool with null rewards shows an empty reward list
     * here instead of the root rewards.
     */
    private static List<BountyEditorSnapshot.RewardPoolEntry> profileRewardPoolEntries(BountyConfig config) {
        RewardProfileDefinition profile = config.rewardProfiles == null ? null : config.rewardProfiles.get(config.getRewardProfile());
        if (profile == null || profile.rewardPools == null || profile.rewardPools.isEmpty()) {
            return List.of();
        }
        List<BountyEditorSnapshot.RewardPoolEntry> entries = new ArrayList<>();
        profile.rewardPools.keySet().stream()
                .sorted(Comparator.naturalOrder())
                .forEach(name -> entries.add(new BountyEditorSnapshot.RewardPoolEntry(
                        name,
                        rewardEntries(resolveProfileRewardPool(config, name)),
                        "profile",
                        true
                )));
        return entries;
    }

    private static List<RewardDefinition> resolveRewardPool(BountyConfig config, String poolName) {
        RewardPoolDefinition profilePool = activeProfilePool(config, poolName);
        // A non-null but empty profile rewards list still wins, hiding any root rewards under the
        // same name; only a null list falls through to the root pool.
        if (profilePool != null && profilePool.rewards != null) {
            return profilePool.rewards;
        }
        return resolveRootRewardPool(config, poolName);
    }

    private static RewardPoolDefinition activeProfilePool(BountyConfig config, String poolName) {
        // Returns null when there are no profiles, the active profile is missing, it has no pools,
        // or the name is not among them.
        RewardProfileDefinition profile = config.rewardProfiles == null ? null : config.rewardProfiles.get(config.getRewardProfile());
        Map<String, RewardPoolDefinition> profilePools = profile == null ? null : profile.rewardPools;
        return profilePools == null ? null : profilePools.get(poolName);
    }

    private static List<RewardDefinition> resolveProfileRewardPool(BountyConfig config, String poolName) {
        RewardPoolDefinition profilePool = activeProfilePool(config, poolName);
        return profilePool == null || profilePool.rewards == null ? List.of() : profilePool.rewards;
    }

    private static List<RewardDefinition> resolveRootRewardPool(BountyConfig config, String poolName) {
        // Returns an empty list rather than null when the pool or its rewards are missing, so
        // callers can iterate without checks.
        RewardPoolDefinition rootPool = config.rewardPools == null ? null : config.rewardPools.get(poolName);
        return rootPool == null || rootPool.rewards == null ? List.of() : rootPool.rewards;
    }

    private static List<String> rewardPoolWarnings(BountyConfig config, List<TaskDefinition> tasks, String section) {
        if (tasks == null || tasks.isEmpty()) {
            return List.of();
        }
        // The pool set includes names from both maps, so a name defined only in the active profile
        // still counts as present.
        Set<String> pools = new LinkedHashSet<>(rewardPoolNames(config));
        List<String> warnings = new ArrayList<>();
        for (TaskDefinition task : tasks) {
            boolean hasDirectRewards = task.rewards != null && !task.rewards.isEmpty();
            // A task with its own rewards is never warned about, even with a bad pool name. For
            // example, a dailyPool task with id t1, no rewards and rewardPool "gems" gets a
            // warning prefixed "dailyPool.t1" when neither map has "gems". A blank pool name gives
            // no warning.
            if (!hasDirectRewards && task.rewardPool != null && !task.rewardPool.isBlank() && !pools.contains(task.rewardPool)) {
                warnings.add(section + "." + task.id + " 引用了不存在的 rewardPool：" + task.rewardPool);
            }
        }
        return warnings;
    }

    private static List<BountyEditorSnapshot.TaskEntry> toEntries(List<TaskDefinition> tasks) {
        if (tasks == null) {
            return List.of();
        }
        List<BountyEditorSnapshot.TaskEntry> entries = new ArrayList<>();
        for (TaskDefinition task : tasks) {
            entries.add(new BountyEditorSnapshot.TaskEntry(
                    safe(task.id),
                    safe(task.title),
                    safe(task.description),
                    typeName(task.type),
                    categoryName(task.category),
                    safe(task.target),
                    task.amount,
                    safe(task.rewardPool),
                    task.reputation == null ? "" : task.reputation.toString(),
                    rewardEntries(task.rewards)
            ));
        }
        return entries;
    }

    private static List<BountyEditorSnapshot.RewardEntry> rewardEntries(List<RewardDefinition> rewards) {
        if (rewards == null || rewards.isEmpty()) {
            return List.of();
        }
        List<BountyEditorSnapshot.RewardEntry> entries = new ArrayList<>();
        for (RewardDefinition reward : rewards) {
            // Null rewards and rewards without a type are dropped and not shown at all.
            if (reward == null || reward.type == null) {
                continue;
            }
            // XP rewards carry only an amount, with a null amount shown as 0. Every other reward
            // type is shown as "item" with its item and count, and amount 0.
            if (reward.type == RewardDefinition.RewardType.XP) {
                entries.add(new BountyEditorSnapshot.RewardEntry("xp", "", 0, reward.amount == null ? 0 : reward.amount));
            } else {
                entries.add(new BountyEditorSnapshot.RewardEntry("item", safe(reward.item), reward.count == null ? 0 : reward.count, 0));
            }
        }
        return entries;
    }

    public static String typeName(TaskType type) {
        if (type == null) {
            return "";
        }
        // The switch has no default, so adding a TaskType constant without a case here stops
        // compilation until a name is mapped.
        return switch (type) {
            case KILL_ENTITY -> "kill_entity";
            case MINE_BLOCK -> "mine_block";
            case HARVEST_CROP -> "harvest_crop";
            case SUBMIT_ITEM -> "submit_item";
            case FISHING -> "fishing";
            case EXPLORE_BIOME -> "explore_biome";
            case VILLAGER_TRADE -> "villager_trade";
            case COLLECT_ITEM -> "collect_item";
            case CRAFT_ITEM -> "craft_item";
        };
    }

    public static String categoryName(TaskCategory category) {
        if (category == null) {
            return "";
        }
        // Locale.ROOT keeps the lowercase form independent of the server's default locale, which
        // matters for letters such as I.
        return category.name().toLowerCase(Locale.ROOT);
    }

    public static boolean rewardPoolExists(BountyConfig config, String poolName) {
        if (poolName == null || poolName.isBlank()) {
            // A null or blank name counts as existing, because no pool is referenced.
            return true;
        }
        // The root map is checked first and then the active profile's pools; either one is enough.
        if (config.rewardPools != null && config.rewardPools.containsKey(poolName)) {
            return true;
        }
        RewardProfileDefinition profile = config.rewardProfiles == null ? null : config.rewardProfiles.get(config.getRewardProfile());
        Map<String, RewardPoolDefinition> pools = profile == null ? null : profile.rewardPools;
        return pools != null && pools.containsKey(poolName);
    }

    private static String safe(String value) {
        // Maps null to an empty string so snapshot text fields are never null.
        return value == null ? "" : value;
    }
}
