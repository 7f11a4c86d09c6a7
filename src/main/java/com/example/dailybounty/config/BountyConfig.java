/*
 * Loads, repairs and serves the bounty task configuration kept as a JSON file in the Fabric config
 * directory. load reads the file through Gson, or writes and returns built-in defaults when it is
 * absent, and falls back to those defaults whenever parsing or validation throws.
 * normalizeAndValidate then picks one of three modes from schemaVersion (legacy fixed lists, v2
 * task pools, v3 category pools), fills nulls, drops invalid reward pools, profiles, slots and
 * tasks with warnings, and caches the mode in transient flags. Once registries exist,
 * bindRuntimeRegistries drops biome tasks whose biome is missing. The selectable-candidate methods
 * then re-check each task's target and reward items through the class_7923 lookups every time they
 * are called.
 */
package com.example.dailybounty.config;

import com.example.dailybounty.DailyBountyMod;
import com.example.dailybounty.task.HarvestCropRules;
import com.example.dailybounty.task.TaskCategory;
import com.example.dailybounty.task.TaskType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Instances come from Gson deserialization or from createDefault; Gson uses the implicit
 * no-argument constructor, so field initializers supply values for keys missing from the JSON, the
 * public fields form the JSON schema, and the transient fields hold derived state.
 */
public final class BountyConfig {
    /**
     * Schema 3 and up turns on category pools and reward profiles; createDefault stamps this
     * value, and load's log messages call the defaults schema v3.
     */
    public static final int CURRENT_SCHEMA_VERSION = 3;
    /**
     * Minimum schemaVersion for task-pool mode: a value of 2 enables pools without categories,
     * while null or 1 falls back to the legacy daily/weekly lists.
     */
    public static final int TASK_POOL_SCHEMA_VERSION = 2;
    /**
     * Used for mode whenever pool mode finds it null or blank; legacy mode uses legacy_fixed
     * instead.
     */
    public static final String DEFAULT_MODE = "vanilla_balanced";
    public static final String DEFAULT_REWARD_PROFILE = "vanilla_balanced";
    /**
     * Only these three profile names survive normalizeRewardProfiles; any other key in
     * rewardProfiles is dropped, and any other rewardProfile value is reset to the default.
     */
    private static final Set<String> SUPPORTED_REWARD_PROFILES = Set.of(
            "vanilla_balanced",
            "vanilla_plus",
            "modpack_support"
    );

    /**
     * Pretty printing only affects the file written for defaults; Gson's default settings also
     * skip null fields when writing, which keeps the nulled legacy arrays out of that file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, as daily_bounty/tasks.json inside the directory
     * FabricLoader reports as its config directory; load and write both use this fixed path.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("daily_bounty")
            .resolve("tasks.json");

    /**
     * Boxed so a missing key stays null, which normalizeAndValidate treats as legacy mode rather
     * than as zero.
     */
    public Integer schemaVersion;
    public String mode;
    public String rewardProfile;
    /**
     * May be null after parsing; pool mode replaces null with a new SelectionSettings, while
     * legacy mode leaves it null and the count getters fall back to 5 and 2.
     */
    public SelectionSettings selection;
    /**
     * Per-profile overrides of rewardPools, consulted only in category-pool mode; insertion order
     * is kept by LinkedHashMap and by the sanitizing copies.
     */
    public Map<String, RewardProfileDefinition> rewardProfiles = new LinkedHashMap<>();
    /**
     * Named reward pools that tasks reference through rewardPool; after normalization only pools
     * with a non-empty reward list that passed validateRewardList remain.
     */
    public Map<String, RewardPoolDefinition> rewardPools = new LinkedHashMap<>();

    /**
     * Candidate lists used in pool mode; ids must be unique across both pools together, with
     * dailyPool claiming an id first.
     */
    public List<TaskDefinition> dailyPool = new ArrayList<>();
    public List<TaskDefinition> weeklyPool = new ArrayList<>();
    /**
     * Daily and weekly refresh timing; validate rejects out-of-range hours or unknown weekday
     * names, which makes load fall back to defaults.
     */
    public RefreshSettings settings = new RefreshSettings();

    /** Legacy fixed-task arrays are retained only for configs without schemaVersion 2. */
    public List<TaskDefinition> daily = new ArrayList<>();
    /**
     * Read only when poolMode is false; createDefault nulls both arrays, so code touching them
     * before normalization must allow null, as filterUnavailableBiomeTasks does.
     */
    public List<TaskDefinition> weekly = new ArrayList<>();

    /**
     * Derived from schemaVersion in normalizeAndValidate, or set directly by createDefault, and
     * transient so Gson neither reads nor writes it; it decides which pair of lists the candidate
     * getters return.
     */
    private transient boolean poolMode;
    /**
     * True only for schemaVersion 3 and up; it gates reward profiles, category slots, the
     * inferred-category warning and the fallback selection counts of 6 and 3.
     */
    private transient boolean categoryPoolMode;
    /**
     * Null until bindRuntimeRegistries runs; while null, explore_biome targets are accepted
     * without a biome check.
     */
    private transient Set<class_2960> availableBiomeIds;

    /**
     * Never throws: a missing file yields written-out defaults, and any failure while reading,
     * parsing or validating yields fresh defaults with the faulty file left untouched on disk.
     */
    public static BountyConfig load() {
        // First-run path: defaults are written so there is a file to edit, and they are returned
        // even if writing fails.
        if (Files.notExists(CONFIG_PATH)) {
            BountyConfig defaults = createDefault();
            try {
                defaults.write();
                DailyBountyMod.LOGGER.info("Created schema v3 bounty config at {}", CONFIG_PATH);
            } catch (IOException exception) {
                DailyBountyMod.LOGGER.error("Could not create default bounty config at {}; defaults will still be used", CONFIG_PATH, exception);
            }
            // Returned as built by createDefault without normalizeAndValidate, so its transient
            // flags are the ones createDefault set itself.
            return defaults;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty or whitespace-only file, which is turned into an
            // exception so the catch below supplies defaults.
            BountyConfig loaded = GSON.fromJson(reader, BountyConfig.class);
            if (loaded == null) {
                throw new IllegalArgumentException("JSON root must be an object");
            }
            // Must run before the object is used: it fills null collections, sets poolMode and
            // categoryPoolMode, and drops invalid entries; it throws for bad refresh settings or
            // for a legacy file with no valid tasks.
            loaded.normalizeAndValidate();
            DailyBountyMod.LOGGER.info(
                    "Loaded bounty config in {} mode: {} daily candidates, {} weekly candidates",
                    loaded.poolMode ? "task-pool" : "legacy fixed-task",
                    loaded.getDailyCandidates().size(),
                    loaded.getWeeklyCandidates().size()
            );
            return loaded;
        } catch (Exception exception) {
            DailyBountyMod.LOGGER.error("Could not load {}. The server will use built-in schema v3 defaults.", CONFIG_PATH, exception);
            return createDefault();
        }
    }

    public static Path getPath() {
        return CONFIG_PATH;
    }

    /**
     * Called after load once the registry manager exists: it snapshots the biome id set and
     * rebuilds all four task lists without explore_biome tasks whose biome id is missing. Calling
     * it again replaces the snapshot and filters the already-filtered lists.
     */
    public void bindRuntimeRegistries(class_5455 registryManager) {
        // Set.copyOf makes an unmodifiable snapshot; isTargetAvailable reads it later for
        // explore_biome targets.
        availableBiomeIds = Set.copyOf(registryManager.method_30530(class_7924.field_41236).method_10235());
        // Legacy lists are filtered too, so both modes follow the same rule; null lists pass
        // through unchanged.
        dailyPool = filterUnavailableBiomeTasks(dailyPool, "dailyPool");
        weeklyPool = filterUnavailableBiomeTasks(weeklyPool, "weeklyPool");
        daily = filterUnavailableBiomeTasks(daily, "daily");
        weekly = filterUnavailableBiomeTasks(weekly, "weekly");
    }

    /**
     * Set by normalizeAndValidate or createDefault; false on an instance that was never
     * normalized.
     */
    public boolean isPoolMode() {
        return poolMode;
    }

    public boolean isCategoryPoolMode() {
        return categoryPoolMode;
    }

    public Integer getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * Null or blank falls back to DEFAULT_MODE; normalization already fills mode in both branches,
     * so this matters only for instances that were never normalized.
     */
    public String getMode() {
        return mode != null && !mode.isBlank() ? mode : DEFAULT_MODE;
    }

    /**
     * Returns the configured name without checking support; in category-pool mode
     * normalizeRewardProfiles has already reset unsupported names, but in v2 or legacy mode any
     * non-blank value is returned as is.
     */
    public String getRewardProfile() {
        return rewardProfile != null && !rewardProfile.isBlank()
                ? rewardProfile
                : DEFAULT_REWARD_PROFILE;
    }

    /**
     * Selection is null only in legacy mode or before normalization; the defaults 5 and 2 match
     * the non-category fallbacks in validateSelection.
     */
    public int getDailySelectionCount() {
        return selection == null ? 5 : selection.dailyCount;
    }

    public int getWeeklySelectionCount() {
        return selection == null ? 2 : selection.weeklyCount;
    }

    /**
     * Returns an unmodifiable copy so callers cannot edit the configured slots; without selection
     * or slots the result is empty, which is the v2 case unless slots were written in the JSON.
     */
    public List<CategorySlot> getDailySlots() {
        return selection == null || selection.dailySlots == null ? List.of() : List.copyOf(selection.dailySlots);
    }

    public List<CategorySlot> getWeeklySlots() {
        return selection == null || selection.weeklySlots == null ? List.of() : List.copyOf(selection.weeklySlots);
    }

    /**
     * Returns a display label for the active mode, checking categoryPoolMode first because it
     * implies poolMode.
     */
    public String getConfigTypeName() {
        if (categoryPoolMode) {
            return "v3 分类任务池";
        }
        return poolMode ? "v2 任务池" : "legacy fixed";
    }

    /**
     * Returns the live list, not a copy; in pool mode this is dailyPool, and the legacy daily list
     * is ignored even if present.
     */
    public List<TaskDefinition> getDailyCandidates() {
        return poolMode ? dailyPool : daily;
    }

    public List<TaskDefinition> getWeeklyCandidates() {
        return poolMode ? weeklyPool : weekly;
    }

    /**
     * Unlike getDailyCandidates, this applies the runtime target and reward checks in pool mode;
     * logWarnings controls whether each rejected task is logged.
     */
    public List<TaskDefinition> getSelectableDailyCandidates(boolean logWarnings) {
        return getSelectableCandidates(true, logWarnings);
    }

    public List<TaskDefinition> getSelectableWeeklyCandidates(boolean logWarnings) {
        return getSelectableCandidates(false, logWarnings);
    }

    /**
     * Builds a new list on every call, daily candidates first and then weekly; normalization keeps
     * ids unique across both, so findTask has at most one match.
     */
    public List<TaskDefinition> allTasks() {
        List<TaskDefinition> result = new ArrayList<>(getDailyCandidates().size() + getWeeklyCandidates().size());
        result.addAll(getDailyCandidates());
        result.addAll(getWeeklyCandidates());
        return result;
    }

    /**
     * Linear search over allTasks; returns null when no candidate of the active mode has the id,
     * including ids that only exist in the inactive lists.
     */
    public TaskDefinition findTask(String taskId) {
        return allTasks().stream().filter(task -> task.id.equals(taskId)).findFirst().orElse(null);
    }

    /**
     * Resolution order is the task's own non-empty rewards, then in category-pool mode the active
     * profile's pool of the same name if it has rewards, then the top-level pool; an unknown pool
     * gives an empty list. With the default pools and rewardProfile vanilla_plus,
     * daily_kill_8_zombies resolves to that profile's daily_combat_basic (16 arrows, 1 emerald, 45
     * xp) instead of the top-level one (8 arrows, 25 xp).
     */
    public List<RewardDefinition> resolveRewards(TaskDefinition task) {
        if (task.rewards != null && !task.rewards.isEmpty()) {
            return task.rewards;
        }
        // Profile overrides are looked up only in category-pool mode; a v2 config ignores
        // rewardProfiles entirely.
        if (categoryPoolMode) {
            RewardProfileDefinition profile = rewardProfiles.get(getRewardProfile());
            if (profile != null && profile.rewardPools != null) {
                RewardPoolDefinition override = profile.rewardPools.get(task.rewardPool);
                if (override != null && override.rewards != null && !override.rewards.isEmpty()) {
                    return override.rewards;
                }
            }
        }
        // Fallback for v2 mode, for profiles without this pool, and for profile pools with an
        // empty reward list; a task whose pool exists in neither place gets an empty list, which
        // areRewardsAvailable rejects.
        RewardPoolDefinition pool = rewardPools.get(task.rewardPool);
        return pool == null || pool.rewards == null ? List.of() : pool.rewards;
    }

    /**
     * Both checks run before any logging, so a task with a missing target and a missing reward
     * item logs two warnings; it is valid only when both pass.
     */
    public boolean isTaskRuntimeValid(TaskDefinition task, boolean logWarning) {
        boolean targetValid = isTargetAvailable(task);
        boolean rewardsValid = areRewardsAvailable(resolveRewards(task));
        if (logWarning && !targetValid) {
            DailyBountyMod.LOGGER.warn("Task {} is not selectable because target {} does not exist", task.id, task.target);
        }
        if (logWarning && !rewardsValid) {
            DailyBountyMod.LOGGER.warn("Task {} is not selectable because its reward pool contains an unavailable item", task.id);
        }
        return targetValid && rewardsValid;
    }

    /**
     * Legacy mode returns its live list unfiltered; pool mode keeps only tasks passing
     * isTaskRuntimeValid, re-evaluated on every call, and yields an empty list when none pass.
     */
    private List<TaskDefinition> getSelectableCandidates(boolean dailyPeriod, boolean logWarnings) {
        List<TaskDefinition> candidates = dailyPeriod ? getDailyCandidates() : getWeeklyCandidates();
        if (!poolMode) {
            return candidates;
        }

        List<TaskDefinition> valid = candidates.stream().filter(task -> isTaskRuntimeValid(task, logWarnings)).toList();
        if (!valid.isEmpty()) {
            return valid;
        }

        // An empty candidate list returns without a warning; only a non-empty list in which every
        // task failed is logged.
        if (candidates.isEmpty()) {
            return List.of();
        }
        if (logWarnings) {
            DailyBountyMod.LOGGER.warn("No runtime-valid {} task-pool candidates remain; showing no tasks", dailyPeriod ? "daily" : "weekly");
        }
        return List.of();
    }

    /**
     * Serializes the whole object; Gson skips the transient flags, so the file carries only
     * schemaVersion and the public sections.
     */
    private void write() throws IOException {
        // Creates the daily_bounty folder first because newBufferedWriter fails when the parent
        // directory is missing.
        Files.createDirectories(CONFIG_PATH.getParent());
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        }
    }

    /**
     * Order matters: settings are checked first so a bad refresh time aborts the load, the mode
     * flags are set before sanitizing because sanitizeTasks and validateSelection read
     * categoryPoolMode, and reward pools and profiles are cleaned before tasks so rewardPool
     * references are checked against the surviving pools.
     */
    private void normalizeAndValidate() {
        if (settings == null) {
            settings = new RefreshSettings();
        }
        // Throws IllegalArgumentException on an invalid hour or weekday, which load turns into a
        // fallback to defaults rather than a repaired value.
        settings.validate();

        // Gson sets a field to null when the JSON gives an explicit null, overriding the field
        // initializer, so every collection is restored here before use.
        if (daily == null) daily = new ArrayList<>();
        if (weekly == null) weekly = new ArrayList<>();
        if (dailyPool == null) dailyPool = new ArrayList<>();
        if (weeklyPool == null) weeklyPool = new ArrayList<>();
        if (rewardPools == null) rewardPools = new LinkedHashMap<>();
        if (rewardProfiles == null) rewardProfiles = new LinkedHashMap<>();

        // Example: schemaVersion 2 gives poolMode true and categoryPoolMode false; 3 or higher
        // gives both true; null, 0 or 1 gives legacy mode.
        poolMode = schemaVersion != null && schemaVersion >= TASK_POOL_SCHEMA_VERSION;
        categoryPoolMode = schemaVersion != null && schemaVersion >= CURRENT_SCHEMA_VERSION;
        if (poolMode) {
            // Legacy arrays left in a pool-mode file are only warned about; they are not
            // sanitized, and the candidate getters never return them.
            if (!daily.isEmpty() || !weekly.isEmpty()) {
                DailyBountyMod.LOGGER.warn("Both task pools and legacy daily/weekly tasks are present. dailyPool/weeklyPool take precedence; legacy arrays are ignored.");
            }
            mode = mode == null || mode.isBlank() ? DEFAULT_MODE : mode;
            // A missing selection block gets counts matching the schema: 6 daily and 3 weekly for
            // v3, while v2 keeps whatever a new SelectionSettings holds, which validateSelection
            // then range-checks.
            if (selection == null) {
                selection = new SelectionSettings();
                if (categoryPoolMode) {
                    selection.dailyCount = 6;
                    selection.weeklyCount = 3;
                }
            }
            validateSelection();
            // Pools must be sanitized before sanitizeTasks so hasRewardPool sees only valid pools;
            // a task naming a dropped pool is then dropped itself.
            rewardPools = sanitizeRewardPools(rewardPools);
            if (categoryPoolMode) {
                // Profiles are cleaned and the active profile fixed before tasks are checked,
                // because hasRewardPool looks up the active profile's pools.
                normalizeRewardProfiles();
                validateCategorySlots();
            }

            // One id set is shared by both pools, so an id already accepted in dailyPool makes a
            // weekly task with that id invalid.
            Set<String> ids = new HashSet<>();
            dailyPool = sanitizeTasks(dailyPool, "dailyPool", ids, true);
            weeklyPool = sanitizeTasks(weeklyPool, "weeklyPool", ids, true);
        } else {
            // The reverse mismatch: pool lists in a legacy file are warned about and left
            // unsanitized.
            if (!dailyPool.isEmpty() || !weeklyPool.isEmpty()) {
                DailyBountyMod.LOGGER.warn("Config has no schemaVersion 2, so dailyPool/weeklyPool are ignored and legacy daily/weekly fixed tasks are used.");
            }
            mode = mode == null || mode.isBlank() ? "legacy_fixed" : mode;
            rewardPools = sanitizeRewardPools(rewardPools);
            // Legacy tasks go through the same sanitizer, including rewardPool references, with
            // ids unique across daily and weekly.
            Set<String> ids = new HashSet<>();
            daily = sanitizeTasks(daily, "daily", ids, true);
            weekly = sanitizeTasks(weekly, "weekly", ids, true);
            // Unlike pool mode, a legacy file with no surviving tasks is treated as broken; the
            // exception makes load return defaults.
            if (daily.isEmpty() && weekly.isEmpty()) {
                throw new IllegalArgumentException("Legacy config contains no valid tasks");
            }
        }
    }

    /**
     * Out-of-range counts are replaced, not clamped: a dailyCount of 12 in v3 becomes 6 rather
     * than 10, and a weeklyCount of 0 in v2 becomes 2.
     */
    private void validateSelection() {
        if (selection.dailyCount < 1 || selection.dailyCount > 10) {
            DailyBountyMod.LOGGER.warn("selection.dailyCount {} is outside 1..10; using {}", selection.dailyCount, categoryPoolMode ? 6 : 5);
            selection.dailyCount = categoryPoolMode ? 6 : 5;
        }
        if (selection.weeklyCount < 1 || selection.weeklyCount > 5) {
            DailyBountyMod.LOGGER.warn("selection.weeklyCount {} is outside 1..5; using {}", selection.weeklyCount, categoryPoolMode ? 3 : 2);
            selection.weeklyCount = categoryPoolMode ? 3 : 2;
        }
    }

    /**
     * Rebuilds rewardProfiles keeping only supported names with non-null bodies and sanitizes each
     * kept profile's pools. It then forces rewardProfile to a name that is both supported and
     * present, and finally makes sure an entry exists for the default profile.
     */
    private void normalizeRewardProfiles() {
        Map<String, RewardProfileDefinition> valid = new LinkedHashMap<>();
        for (Map.Entry<String, RewardProfileDefinition> entry : rewardProfiles.entrySet()) {
            String name = entry.getKey();
            RewardProfileDefinition profile = entry.getValue();
            // An unsupported name is dropped even when its body is valid, and a null body for a
            // supported name is dropped too.
            if (!SUPPORTED_REWARD_PROFILES.contains(name) || profile == null) {
                DailyBountyMod.LOGGER.warn("Ignoring unsupported rewardProfile '{}'", name);
                continue;
            }
            // Null profile pools become an empty map so sanitizeRewardPools can iterate them; an
            // empty profile adds no overrides, so resolveRewards uses the top-level pools.
            if (profile.rewardPools == null) {
                profile.rewardPools = new LinkedHashMap<>();
            }
            profile.rewardPools = sanitizeRewardPools(profile.rewardPools);
            valid.put(name, profile);
        }
        rewardProfiles = valid;

        if (rewardProfile == null || rewardProfile.isBlank()) {
            rewardProfile = DEFAULT_REWARD_PROFILE;
        }
        // Example: rewardProfile modpack_support with no modpack_support entry in the file is
        // reset to vanilla_balanced with a warning.
        if (!SUPPORTED_REWARD_PROFILES.contains(rewardProfile) || !rewardProfiles.containsKey(rewardProfile)) {
            DailyBountyMod.LOGGER.warn("rewardProfile '{}' is unavailable; using '{}'", rewardProfile, DEFAULT_REWARD_PROFILE);
            rewardProfile = DEFAULT_REWARD_PROFILE;
        }
        // If the file lacks vanilla_balanced, a new profile is added under that name so lookups by
        // the default name find an entry.
        rewardProfiles.putIfAbsent(DEFAULT_REWARD_PROFILE, new RewardProfileDefinition());
    }

    /**
     * Only called in category-pool mode; in v2 mode the slot lists are left exactly as parsed.
     */
    private void validateCategorySlots() {
        selection.dailySlots = sanitizeSlots(selection.dailySlots, defaultDailySlots(), "selection.dailySlots");
        selection.weeklySlots = sanitizeSlots(selection.weeklySlots, defaultWeeklySlots(), "selection.weeklySlots");
    }

    /**
     * Returns a new list: a copy of the defaults when input is null or empty, otherwise the
     * input's valid slots in order. Example: [COMBAT x2, no category x1, MINING x0] keeps only
     * COMBAT x2; had every slot been rejected, the defaults would be used.
     */
    private static List<CategorySlot> sanitizeSlots(List<CategorySlot> input, List<CategorySlot> defaults, String location) {
        if (input == null || input.isEmpty()) {
            return new ArrayList<>(defaults);
        }
        List<CategorySlot> valid = new ArrayList<>();
        for (int index = 0; index < input.size(); index++) {
            CategorySlot slot = input.get(index);
            // A slot is kept only with a category and a count of at least 1; slot counts are not
            // compared against dailyCount or weeklyCount here.
            if (slot == null || slot.category == null || slot.count <= 0) {
                DailyBountyMod.LOGGER.warn("Ignoring invalid category slot {}[{}]", location, index);
                continue;
            }
            valid.add(slot);
        }
        if (valid.isEmpty()) {
            DailyBountyMod.LOGGER.warn("{} contains no valid slots; using defaults", location);
            return new ArrayList<>(defaults);
        }
        return valid;
    }

    /**
     * Returns a new ordered map and leaves the input map unmodified; a pool is kept only with a
     * non-blank name and a non-empty reward list that passes validateRewardList.
     */
    private static Map<String, RewardPoolDefinition> sanitizeRewardPools(Map<String, RewardPoolDefinition> input) {
        Map<String, RewardPoolDefinition> valid = new LinkedHashMap<>();
        for (Map.Entry<String, RewardPoolDefinition> entry : input.entrySet()) {
            String name = entry.getKey();
            RewardPoolDefinition pool = entry.getValue();
            if (name == null || name.isBlank() || pool == null || pool.rewards == null || pool.rewards.isEmpty()) {
                DailyBountyMod.LOGGER.warn("Ignoring invalid or empty rewardPool '{}'", name);
                continue;
            }
            // One bad reward disqualifies the whole pool rather than just that entry, and tasks
            // pointing at it later fail hasRewardPool unless the active profile supplies the pool.
            if (!validateRewardList(pool.rewards, "rewardPools." + name)) {
                DailyBountyMod.LOGGER.warn("rewardPool '{}' is invalid and tasks referencing it will be skipped", name);
                continue;
            }
            valid.put(name, pool);
        }
        return valid;
    }

    /**
     * Returns the valid tasks in input order and records their ids in the shared ids set; each
     * rejection is a RuntimeException caught per task, so one bad task never aborts the section.
     * With allowPools false, tasks that rely only on rewardPool are rejected.
     */
    private List<TaskDefinition> sanitizeTasks(
            List<TaskDefinition> tasks,
            String section,
            Set<String> ids,
            boolean allowPools
    ) {
        List<TaskDefinition> valid = new ArrayList<>();
        for (int index = 0; index < tasks.size(); index++) {
            TaskDefinition task = tasks.get(index);
            String location = section + "[" + index + "]";
            try {
                validateTaskCore(task, location);
                // Captured before the category inference below, so categoryExplicit tells later
                // code whether the JSON named the category or it was inferred from the type.
                task.categoryExplicit = task.category != null;
                // A negative reputation is cleared to null rather than rejecting the task; zero
                // and positive values are kept.
                if (task.reputation != null && task.reputation < 0) {
                    DailyBountyMod.LOGGER.warn("Task {} has invalid reputation {}; using the default rule", task.id, task.reputation);
                    task.reputation = null;
                }
                // Missing categories are filled from TaskCategory.infer; the warning is limited to
                // category-pool mode.
                if (task.category == null) {
                    task.category = TaskCategory.infer(task.type);
                    if (categoryPoolMode) {
                        DailyBountyMod.LOGGER.warn("Task {} has no category; inferred {}", task.id, task.category.name().toLowerCase(Locale.ROOT));
                    }
                }
                // Checked against ids accepted so far; an id is added only after every check
                // passes, so a rejected task does not block a later valid task with the same id.
                if (ids.contains(task.id)) {
                    throw new IllegalArgumentException("duplicate task id " + task.id);
                }

                // A non-empty rewards list wins over rewardPool; a blank rewardPool counts as
                // absent.
                boolean hasDirectRewards = task.rewards != null && !task.rewards.isEmpty();
                boolean hasPool = task.rewardPool != null && !task.rewardPool.isBlank();
                if (hasDirectRewards && hasPool) {
                    DailyBountyMod.LOGGER.warn("Task {} defines both rewards and rewardPool. Direct rewards take precedence.", task.id);
                }
                // Direct rewards are validated here, and if invalid the task is rejected even when
                // it also names a usable pool.
                if (hasDirectRewards) {
                    if (!validateRewardList(task.rewards, location + ".rewards")) {
                        throw new IllegalArgumentException("direct rewards are invalid");
                    }
                } else if (allowPools && hasPool) {
                    // Pool references are checked against the active profile in category-pool
                    // mode, then against the sanitized top-level pools.
                    if (!hasRewardPool(task.rewardPool)) {
                        throw new IllegalArgumentException("rewardPool does not exist or is invalid: " + task.rewardPool);
                    }
                } else {
                    // Reached when neither rewards nor a non-blank rewardPool is given, or when
                    // pools are disallowed and no direct rewards exist.
                    throw new IllegalArgumentException("task has no usable rewards or rewardPool");
                }

                ids.add(task.id);
                valid.add(task);
            } catch (RuntimeException exception) {
                DailyBountyMod.LOGGER.warn("Ignoring invalid task {}: {}", location, exception.getMessage());
            }
        }
        return valid;
    }

    /**
     * Checks that need no registries: text fields present, id characters limited, type-specific
     * target rules, a parseable target and a positive amount; the first failure throws
     * IllegalArgumentException.
     */
    private static void validateTaskCore(TaskDefinition task, String location) {
        if (task == null) {
            throw new IllegalArgumentException("task must be an object");
        }
        requireText(task.id, location + ".id");
        // Allowed id characters are lower-case ASCII letters, digits, underscore, hyphen and dot;
        // Daily_Zombies, for example, fails on its capitals.
        if (!task.id.matches("[a-z0-9_\\-.]+")) {
            throw new IllegalArgumentException("id contains unsupported characters");
        }
        requireText(task.title, location + ".title");
        requireText(task.description, location + ".description");
        if (task.type == null) {
            throw new IllegalArgumentException("type is missing or unsupported");
        }
        requireText(task.target, location + ".target");
        // HARVEST_CROP targets must also be accepted by HarvestCropRules.isSupportedTarget.
        if (task.type == TaskType.HARVEST_CROP && !HarvestCropRules.isSupportedTarget(task.target)) {
            throw new IllegalArgumentException("harvest_crop target is not supported: " + task.target);
        }
        if (task.type == TaskType.SUBMIT_ITEM && task.target.startsWith("#")) {
            throw new IllegalArgumentException("submit_item does not support item tags: " + task.target);
        }
        // Fishing accepts exactly one target string, so any other item or tag is rejected before
        // the identifier check.
        if (task.type == TaskType.FISHING && !"#minecraft:fishes".equals(task.target)) {
            throw new IllegalArgumentException("fishing only supports target #minecraft:fishes");
        }
        if (task.type == TaskType.EXPLORE_BIOME && task.target.startsWith("#")) {
            throw new IllegalArgumentException("explore_biome does not support biome tags");
        }
        // villager_trade must use the literal target any, which is why it is also exempt from the
        // identifier parse below.
        if (task.type == TaskType.VILLAGER_TRADE && !"any".equals(task.target)) {
            throw new IllegalArgumentException("villager_trade only supports target any");
        }
        // The leading # of a tag target is stripped before parsing, so #minecraft:coal_ores is
        // parsed as minecraft:coal_ores.
        String id = task.target.startsWith("#") ? task.target.substring(1) : task.target;
        // A null result from class_2960.method_12829 is taken to mean the target does not parse.
        if (task.type != TaskType.VILLAGER_TRADE && class_2960.method_12829(id) == null) {
            throw new IllegalArgumentException("target is not a valid identifier: " + task.target);
        }
        // Checked last, so a task with both a bad target and a zero amount reports only the target
        // problem.
        if (task.amount <= 0) {
            throw new IllegalArgumentException("amount must be greater than zero");
        }
    }

    /**
     * Stops at the first bad entry and logs its list location and index; ITEM needs a parseable
     * item and a count of at least 1, XP needs an amount of at least 1, and any other reward type
     * passes without field checks.
     */
    private static boolean validateRewardList(List<RewardDefinition> rewards, String location) {
        for (int index = 0; index < rewards.size(); index++) {
            RewardDefinition reward = rewards.get(index);
            if (reward == null || reward.type == null) {
                DailyBountyMod.LOGGER.warn("{}.{} has no supported type", location, index);
                return false;
            }
            switch (reward.type) {
                case ITEM -> {
                    if (reward.item == null || class_2960.method_12829(reward.item) == null || reward.count == null || reward.count <= 0) {
                        DailyBountyMod.LOGGER.warn("{}.{} has an invalid item reward", location, index);
                        return false;
                    }
                }
                case XP -> {
                    if (reward.amount == null || reward.amount <= 0) {
                        DailyBountyMod.LOGGER.warn("{}.{} has an invalid xp reward", location, index);
                        return false;
                    }
                }
                // Other reward types are accepted as they are; an empty list also returns true
                // here, so callers check for emptiness themselves.
                default -> {
                }
            }
        }
        return true;
    }

    /**
     * Runtime check through the class_7923 lookups, unlike validateTaskCore, which only parses. A
     * plain id must be present in the lookup matching the task type, and a tag id passes only if
     * the tag key built for that type resolves. Combinations that validateTaskCore already forbids
     * return false.
     */
    private boolean isTargetAvailable(TaskDefinition task) {
        if (task.type == TaskType.VILLAGER_TRADE) {
            return "any".equals(task.target);
        }
        String rawTarget = task.target;
        boolean tagTarget = rawTarget.startsWith("#");
        class_2960 id = class_2960.method_12829(tagTarget ? rawTarget.substring(1) : rawTarget);
        if (id == null) {
            return false;
        }
        if (!tagTarget) {
            return switch (task.type) {
                case KILL_ENTITY -> class_7923.field_41177.method_10250(id);
                case MINE_BLOCK, HARVEST_CROP -> class_7923.field_41175.method_10250(id);
                case COLLECT_ITEM, CRAFT_ITEM, SUBMIT_ITEM -> class_7923.field_41178.method_10250(id);
                // Before bindRuntimeRegistries the biome set is null, so every parseable biome id
                // passes.
                case EXPLORE_BIOME -> availableBiomeIds == null || availableBiomeIds.contains(id);
                // validateTaskCore admits only the #minecraft:fishes tag for fishing, so a plain
                // fishing id is never available.
                case FISHING -> false;
                case VILLAGER_TRADE -> false;
            };
        }
        // #minecraft:hostile is accepted for KILL_ENTITY without a tag lookup, so the default
        // hostile-kill tasks stay selectable whether or not that tag resolves below.
        if (task.type == TaskType.KILL_ENTITY && id.toString().equals("minecraft:hostile")) {
            return true;
        }
        // Tag support differs by type: kill, mine and the item-based types use tag lookups, while
        // the remaining types always return false for tags.
        return switch (task.type) {
            case KILL_ENTITY -> class_7923.field_41177.method_40266(class_6862.method_40092(class_7924.field_41266, id)).isPresent();
            case MINE_BLOCK -> class_7923.field_41175.method_40266(class_6862.method_40092(class_7924.field_41254, id)).isPresent();
            case COLLECT_ITEM, CRAFT_ITEM, FISHING -> class_7923.field_41178.method_40266(class_6862.method_40092(class_7924.field_41197, id)).isPresent();
            case HARVEST_CROP -> false;
            case SUBMIT_ITEM -> false;
            case EXPLORE_BIOME -> false;
            case VILLAGER_TRADE -> false;
        };
    }

    /**
     * Category-pool mode accepts a pool defined only in the active profile; otherwise, or if the
     * profile lacks it, the top-level pools decide.
     */
    private boolean hasRewardPool(String poolName) {
        if (categoryPoolMode) {
            RewardProfileDefinition profile = rewardProfiles.get(getRewardProfile());
            if (profile != null && profile.rewardPools != null && profile.rewardPools.containsKey(poolName)) {
                return true;
            }
        }
        return rewardPools.containsKey(poolName);
    }

    /**
     * Returns the input list itself when there is nothing to filter; otherwise it returns a new
     * list with every non-biome task and each explore_biome task whose parsed target is in the
     * biome set, logging each one dropped.
     */
    private List<TaskDefinition> filterUnavailableBiomeTasks(List<TaskDefinition> tasks, String section) {
        if (tasks == null || availableBiomeIds == null || tasks.isEmpty()) {
            return tasks;
        }
        List<TaskDefinition> valid = new ArrayList<>(tasks.size());
        for (TaskDefinition task : tasks) {
            if (task.type != TaskType.EXPLORE_BIOME) {
                valid.add(task);
                continue;
            }
            // A target that does not parse counts as a missing biome, and the task is dropped.
            class_2960 id = class_2960.method_12829(task.target);
            if (id != null && availableBiomeIds.contains(id)) {
                valid.add(task);
            } else {
                DailyBountyMod.LOGGER.warn("Ignoring invalid task {}.{}: biome target {} does not exist", section, task.id, task.target);
            }
        }
        return valid;
    }

    /**
     * An empty list makes the task unselectable, which covers tasks whose rewardPool resolved to
     * nothing. Only ITEM rewards are checked, each by parsing its item id and testing
     * class_7923.field_41178.method_10250; XP and other types always pass.
     */
    private static boolean areRewardsAvailable(List<RewardDefinition> rewards) {
        if (rewards.isEmpty()) {
            return false;
        }
        for (RewardDefinition reward : rewards) {
            if (reward.type == RewardDefinition.RewardType.ITEM) {
                class_2960 id = class_2960.method_12829(reward.item);
                if (id == null || !class_7923.field_41178.method_10250(id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used by validateTaskCore; the message carries the field location, such as dailyPool[2].title
     * must not be blank.
     */
    private static void requireText(String value, String location) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(location + " must not be blank");
        }
    }

    /**
     * Builds the built-in schema v3 config directly, without normalizeAndValidate, so it sets
     * poolMode and categoryPoolMode itself; on first run, load writes this object to disk.
     */
    private static BountyConfig createDefault() {
        BountyConfig config = new BountyConfig();
        config.schemaVersion = CURRENT_SCHEMA_VERSION;
        config.mode = DEFAULT_MODE;
        config.rewardProfile = DEFAULT_REWARD_PROFILE;
        config.selection = new SelectionSettings();
        // The counts equal the default slot totals: six daily slots of one task each give 6, and
        // weekly slots of 1 and 2 give 3.
        config.selection.dailyCount = 6;
        config.selection.weeklyCount = 3;
        config.selection.dailySlots = defaultDailySlots();
        config.selection.weeklySlots = defaultWeeklySlots();
        config.poolMode = true;
        config.categoryPoolMode = true;

        // The top-level pools are also copied into the vanilla_balanced profile below; each pool's
        // reward list comes from the pool helper.
        config.rewardPools.put("daily_combat_basic", pool(RewardDefinition.item("minecraft:arrow", 8), RewardDefinition.xp(25)));
        config.rewardPools.put("daily_combat_hard", pool(RewardDefinition.item("minecraft:iron_ingot", 2), RewardDefinition.xp(45)));
        config.rewardPools.put("daily_hunt_light", pool(RewardDefinition.item("minecraft:bread", 3), RewardDefinition.xp(18)));
        config.rewardPools.put("daily_mining_basic", pool(RewardDefinition.item("minecraft:torch", 16), RewardDefinition.xp(20)));
        config.rewardPools.put("daily_mining_ore", pool(RewardDefinition.item("minecraft:iron_ingot", 2), RewardDefinition.xp(35)));
        config.rewardPools.put("daily_farming_basic", pool(RewardDefinition.item("minecraft:bone_meal", 4), RewardDefinition.xp(20)));
        config.rewardPools.put("weekly_combat", pool(RewardDefinition.item("minecraft:iron_ingot", 6), RewardDefinition.item("minecraft:arrow", 24), RewardDefinition.xp(180)));
        config.rewardPools.put("weekly_combat_hard", pool(RewardDefinition.item("minecraft:diamond", 1), RewardDefinition.item("minecraft:emerald", 3), RewardDefinition.xp(280)));
        config.rewardPools.put("weekly_mining", pool(RewardDefinition.item("minecraft:iron_ingot", 4), RewardDefinition.item("minecraft:torch", 32), RewardDefinition.xp(160)));
        config.rewardPools.put("weekly_mining_ore", pool(RewardDefinition.item("minecraft:gold_ingot", 4), RewardDefinition.item("minecraft:lapis_lazuli", 12), RewardDefinition.xp(220)));
        config.rewardPools.put("weekly_mining_hard", pool(RewardDefinition.item("minecraft:emerald", 4), RewardDefinition.item("minecraft:redstone", 16), RewardDefinition.xp(260)));
        config.rewardPools.put("weekly_farming", pool(RewardDefinition.item("minecraft:golden_carrot", 8), RewardDefinition.item("minecraft:emerald", 3), RewardDefinition.xp(180)));
        config.rewardPools.put("weekly_trade", pool(RewardDefinition.item("minecraft:emerald", 5), RewardDefinition.xp(180)));
        config.rewardPools.put("weekly_challenge", pool(RewardDefinition.item("minecraft:diamond", 1), RewardDefinition.item("minecraft:gold_ingot", 4), RewardDefinition.xp(350)));
        // copyPools passes each top-level reward list to a new RewardPoolDefinition, so the
        // vanilla_balanced profile has its own map and pool objects with the same rewards as the
        // top-level pools.
        config.rewardProfiles.put(DEFAULT_REWARD_PROFILE, new RewardProfileDefinition(copyPools(config.rewardPools)));
        // The other two profiles define all 14 pool names used by the default tasks; every
        // vanilla_plus pool has more xp than its top-level twin, and every modpack_support pool
        // more than its vanilla_plus one.
        config.rewardProfiles.put("vanilla_plus", new RewardProfileDefinition(createVanillaPlusPools()));
        config.rewardProfiles.put("modpack_support", new RewardProfileDefinition(createModpackSupportPools()));

        // Tasks built by the short task helper get their category from TaskCategory.infer.
        config.dailyPool.add(task("daily_kill_8_zombies", "清理僵尸", "击杀 8 只僵尸", TaskType.KILL_ENTITY, "minecraft:zombie", 8, "daily_combat_basic"));
        config.dailyPool.add(task("daily_kill_6_skeletons", "白骨巡逻", "击杀 6 只骷髅", TaskType.KILL_ENTITY, "minecraft:skeleton", 6, "daily_combat_basic"));
        config.dailyPool.add(task("daily_kill_6_spiders", "清除蛛患", "击杀 6 只蜘蛛", TaskType.KILL_ENTITY, "minecraft:spider", 6, "daily_combat_basic"));
        config.dailyPool.add(task("daily_kill_4_creepers", "防爆演练", "击杀 4 只苦力怕", TaskType.KILL_ENTITY, "minecraft:creeper", 4, "daily_combat_hard"));
        config.dailyPool.add(task("daily_kill_4_drowned", "水岸清理", "击杀 4 只溺尸", TaskType.KILL_ENTITY, "minecraft:drowned", 4, "daily_combat_hard"));
        config.dailyPool.add(task("daily_kill_2_endermen", "末影追踪", "击杀 2 只末影人", TaskType.KILL_ENTITY, "minecraft:enderman", 2, "daily_combat_hard"));
        config.dailyPool.add(task("daily_kill_12_hostiles", "怪物清剿", "击杀 12 只敌对生物", TaskType.KILL_ENTITY, "#minecraft:hostile", 12, "daily_combat_basic"));
        // Passive-animal hunts pass FLEX explicitly instead of relying on TaskCategory.infer, so
        // they are meant for the daily FLEX slot.
        config.dailyPool.add(task("daily_hunt_4_cows", "牧场补给", "击杀 4 头牛", TaskType.KILL_ENTITY, TaskCategory.FLEX, "minecraft:cow", 4, "daily_hunt_light"));
        config.dailyPool.add(task("daily_hunt_5_pigs", "野外狩猎", "击杀 5 头猪", TaskType.KILL_ENTITY, TaskCategory.FLEX, "minecraft:pig", 5, "daily_hunt_light"));
        config.dailyPool.add(task("daily_hunt_5_sheep", "羊群管理", "击杀 5 只羊", TaskType.KILL_ENTITY, TaskCategory.FLEX, "minecraft:sheep", 5, "daily_hunt_light"));
        config.dailyPool.add(task("daily_hunt_6_chickens", "禽类补给", "击杀 6 只鸡", TaskType.KILL_ENTITY, TaskCategory.FLEX, "minecraft:chicken", 6, "daily_hunt_light"));
        config.dailyPool.add(task("daily_harvest_16_wheat", "麦浪丰收", "收获 16 个成熟小麦", TaskType.HARVEST_CROP, "minecraft:wheat", 16, "daily_farming_basic"));
        config.dailyPool.add(task("daily_harvest_12_carrots", "胡萝卜采收", "收获 12 个成熟胡萝卜", TaskType.HARVEST_CROP, "minecraft:carrots", 12, "daily_farming_basic"));
        config.dailyPool.add(task("daily_harvest_12_potatoes", "土豆入仓", "收获 12 个成熟土豆", TaskType.HARVEST_CROP, "minecraft:potatoes", 12, "daily_farming_basic"));
        config.dailyPool.add(task("daily_harvest_8_beetroots", "甜菜小收成", "收获 8 个成熟甜菜根", TaskType.HARVEST_CROP, "minecraft:beetroots", 8, "daily_farming_basic"));
        config.dailyPool.add(task("daily_harvest_6_sugar_cane", "甘蔗收割", "收获 6 段非根部甘蔗", TaskType.HARVEST_CROP, "minecraft:sugar_cane", 6, "daily_farming_basic"));
        config.dailyPool.add(task("daily_harvest_6_bamboo", "竹材修剪", "收获 6 段非根部竹子", TaskType.HARVEST_CROP, "minecraft:bamboo", 6, "daily_farming_basic"));
        config.dailyPool.add(task("daily_harvest_4_pumpkins", "南瓜采收", "收获 4 个南瓜果实", TaskType.HARVEST_CROP, "minecraft:pumpkin", 4, "daily_farming_basic"));
        config.dailyPool.add(task("daily_harvest_4_melons", "西瓜采收", "收获 4 个西瓜果实", TaskType.HARVEST_CROP, "minecraft:melon", 4, "daily_farming_basic"));
        config.dailyPool.add(task("daily_submit_32_rotten_flesh", "腐肉回收", "上交 32 个腐肉", TaskType.SUBMIT_ITEM, "minecraft:rotten_flesh", 32, "daily_combat_basic"));
        config.dailyPool.add(task("daily_submit_16_bones", "白骨回收", "上交 16 个骨头", TaskType.SUBMIT_ITEM, "minecraft:bone", 16, "daily_combat_basic"));
        config.dailyPool.add(task("daily_submit_16_wheat", "粮食征收", "上交 16 个小麦", TaskType.SUBMIT_ITEM, "minecraft:wheat", 16, "daily_farming_basic"));
        config.dailyPool.add(task("daily_submit_12_carrots", "胡萝卜征收", "上交 12 个胡萝卜", TaskType.SUBMIT_ITEM, "minecraft:carrot", 12, "daily_farming_basic"));
        config.dailyPool.add(task("daily_submit_12_potatoes", "土豆征收", "上交 12 个土豆", TaskType.SUBMIT_ITEM, "minecraft:potato", 12, "daily_farming_basic"));
        config.dailyPool.add(task("daily_submit_4_iron_ingots", "铁锭征集", "上交 4 个铁锭", TaskType.SUBMIT_ITEM, "minecraft:iron_ingot", 4, "daily_mining_basic"));
        // Fishing tasks use #minecraft:fishes, the only target validateTaskCore allows for that
        // type.
        config.dailyPool.add(task("daily_fishing_3", "悠闲垂钓", "通过钓鱼竿成功钓到鱼 3 次", TaskType.FISHING, "#minecraft:fishes", 3, "daily_hunt_light"));
        config.dailyPool.add(task("daily_fishing_5", "水岸收获", "通过钓鱼竿成功钓到鱼 5 次", TaskType.FISHING, "#minecraft:fishes", 5, "daily_mining_basic"));
        config.dailyPool.add(task("daily_fishing_6", "今日渔获", "通过钓鱼竿成功钓到鱼 6 次", TaskType.FISHING, "#minecraft:fishes", 6, "daily_mining_ore"));
        // Explore tasks use amount 1 and plain biome ids; bindRuntimeRegistries later drops any
        // whose biome id is absent.
        config.dailyPool.add(task("daily_explore_desert", "探索沙漠", "前往指定群系：沙漠", TaskType.EXPLORE_BIOME, "minecraft:desert", 1, "daily_mining_basic"));
        config.dailyPool.add(task("daily_explore_swamp", "探索沼泽", "前往指定群系：沼泽", TaskType.EXPLORE_BIOME, "minecraft:swamp", 1, "daily_hunt_light"));
        config.dailyPool.add(task("daily_explore_taiga", "探索针叶林", "前往指定群系：针叶林", TaskType.EXPLORE_BIOME, "minecraft:taiga", 1, "daily_hunt_light"));
        config.dailyPool.add(task("daily_explore_forest", "探索森林", "前往指定群系：森林", TaskType.EXPLORE_BIOME, "minecraft:forest", 1, "daily_farming_basic"));
        config.dailyPool.add(task("daily_mine_48_stone", "采石日常", "挖掘 48 个石头", TaskType.MINE_BLOCK, "minecraft:stone", 48, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_12_coal_ores", "煤炭补给", "挖掘 12 个煤矿石", TaskType.MINE_BLOCK, "#minecraft:coal_ores", 12, "daily_mining_ore"));
        config.dailyPool.add(task("daily_mine_10_iron_ores", "铁矿勘探", "挖掘 10 个铁矿石", TaskType.MINE_BLOCK, "#minecraft:iron_ores", 10, "daily_mining_ore"));
        config.dailyPool.add(task("daily_mine_16_copper_ores", "铜矿开采", "挖掘 16 个铜矿石", TaskType.MINE_BLOCK, "#minecraft:copper_ores", 16, "daily_mining_ore"));
        config.dailyPool.add(task("daily_mine_48_deepslate", "深层作业", "挖掘 48 个深板岩", TaskType.MINE_BLOCK, "minecraft:deepslate", 48, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_64_dirt", "整理地形", "挖掘 64 个泥土", TaskType.MINE_BLOCK, "minecraft:dirt", 64, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_32_sand", "沙地取材", "挖掘 32 个沙子", TaskType.MINE_BLOCK, "minecraft:sand", 32, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_32_gravel", "筛选砂砾", "挖掘 32 个沙砾", TaskType.MINE_BLOCK, "minecraft:gravel", 32, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_16_clay", "河岸黏土", "挖掘 16 个黏土块", TaskType.MINE_BLOCK, "minecraft:clay", 16, "daily_mining_ore"));
        config.dailyPool.add(task("daily_chop_24_logs", "木材储备", "采集 24 个原木", TaskType.MINE_BLOCK, "#minecraft:logs", 24, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_32_granite", "花岗岩采样", "挖掘 32 个花岗岩", TaskType.MINE_BLOCK, "minecraft:granite", 32, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_32_andesite", "安山岩采样", "挖掘 32 个安山岩", TaskType.MINE_BLOCK, "minecraft:andesite", 32, "daily_mining_basic"));
        config.dailyPool.add(task("daily_mine_32_diorite", "闪长岩采样", "挖掘 32 个闪长岩", TaskType.MINE_BLOCK, "minecraft:diorite", 32, "daily_mining_basic"));

        // Weekly tasks mix inferred categories with explicit LONG_TERM and CHALLENGE ones; the
        // default weekly slots ask for one LONG_TERM task and two FLEX tasks.
        config.weeklyPool.add(task("weekly_kill_40_zombies", "僵尸清剿周", "击杀 40 只僵尸", TaskType.KILL_ENTITY, TaskCategory.LONG_TERM, "minecraft:zombie", 40, "weekly_combat"));
        config.weeklyPool.add(task("weekly_kill_32_skeletons", "白骨猎人", "击杀 32 只骷髅", TaskType.KILL_ENTITY, TaskCategory.LONG_TERM, "minecraft:skeleton", 32, "weekly_combat"));
        config.weeklyPool.add(task("weekly_kill_24_spiders", "蛛网终结者", "击杀 24 只蜘蛛", TaskType.KILL_ENTITY, "minecraft:spider", 24, "weekly_combat"));
        config.weeklyPool.add(task("weekly_kill_18_creepers", "爆炸物处理", "击杀 18 只苦力怕", TaskType.KILL_ENTITY, "minecraft:creeper", 18, "weekly_combat_hard"));
        config.weeklyPool.add(task("weekly_kill_8_endermen", "末影猎手", "击杀 8 只末影人", TaskType.KILL_ENTITY, "minecraft:enderman", 8, "weekly_combat_hard"));
        config.weeklyPool.add(task("weekly_kill_70_hostiles", "怪物猎人", "击杀 70 只敌对生物", TaskType.KILL_ENTITY, TaskCategory.LONG_TERM, "#minecraft:hostile", 70, "weekly_combat"));
        config.weeklyPool.add(task("weekly_fishing_20", "本周渔获", "通过钓鱼竿成功钓到鱼 20 次", TaskType.FISHING, "#minecraft:fishes", 20, "weekly_mining"));
        config.weeklyPool.add(task("weekly_explore_cherry_grove", "探访樱花树林", "前往指定群系：樱花树林", TaskType.EXPLORE_BIOME, "minecraft:cherry_grove", 1, "weekly_mining"));
        config.weeklyPool.add(task("weekly_explore_jungle", "探访丛林", "前往指定群系：丛林", TaskType.EXPLORE_BIOME, "minecraft:jungle", 1, "weekly_mining"));
        config.weeklyPool.add(task("weekly_mine_320_stone", "大型采石工程", "挖掘 320 个石头", TaskType.MINE_BLOCK, TaskCategory.LONG_TERM, "minecraft:stone", 320, "weekly_mining"));
        config.weeklyPool.add(task("weekly_mine_256_deepslate", "深层矿工", "挖掘 256 个深板岩", TaskType.MINE_BLOCK, TaskCategory.LONG_TERM, "minecraft:deepslate", 256, "weekly_mining"));
        config.weeklyPool.add(task("weekly_mine_48_coal_ores", "煤矿储备", "挖掘 48 个煤矿石", TaskType.MINE_BLOCK, "#minecraft:coal_ores", 48, "weekly_mining_ore"));
        config.weeklyPool.add(task("weekly_mine_40_iron_ores", "铁矿工程", "挖掘 40 个铁矿石", TaskType.MINE_BLOCK, "#minecraft:iron_ores", 40, "weekly_mining_ore"));
        config.weeklyPool.add(task("weekly_mine_72_copper_ores", "铜矿工程", "挖掘 72 个铜矿石", TaskType.MINE_BLOCK, TaskCategory.LONG_TERM, "#minecraft:copper_ores", 72, "weekly_mining_ore"));
        config.weeklyPool.add(task("weekly_mine_24_redstone_ores", "红石勘探", "挖掘 24 个红石矿石", TaskType.MINE_BLOCK, "#minecraft:redstone_ores", 24, "weekly_mining_hard"));
        config.weeklyPool.add(task("weekly_harvest_64_wheat", "麦田储备", "收获 64 个成熟小麦", TaskType.HARVEST_CROP, "minecraft:wheat", 64, "weekly_farming"));
        config.weeklyPool.add(task("weekly_harvest_32_sugar_cane", "甘蔗储备", "收获 32 段非根部甘蔗", TaskType.HARVEST_CROP, "minecraft:sugar_cane", 32, "weekly_farming"));
        // Trade tasks use the literal target any, the only value accepted for villager_trade.
        config.weeklyPool.add(task("weekly_trade_8", "村镇往来", "与村民或商人完成 8 次交易", TaskType.VILLAGER_TRADE, "any", 8, "weekly_trade"));
        config.weeklyPool.add(task("weekly_trade_16", "商路繁荣", "与村民或商人完成 16 次交易", TaskType.VILLAGER_TRADE, "any", 16, "weekly_trade"));
        config.weeklyPool.add(task("weekly_challenge_ravager", "击败劫掠兽", "击败 1 只劫掠兽", TaskType.KILL_ENTITY, TaskCategory.CHALLENGE, "minecraft:ravager", 1, "weekly_challenge"));
        config.weeklyPool.add(task("weekly_challenge_elder_guardian", "深海挑战", "击败 1 只远古守卫者", TaskType.KILL_ENTITY, TaskCategory.CHALLENGE, "minecraft:elder_guardian", 1, "weekly_challenge"));

        // The legacy arrays are nulled so Gson, which skips null fields by default, leaves them
        // out of the written file.
        config.daily = null;
        config.weekly = null;
        return config;
    }

    /**
     * Returns a new mutable list on each call, so sanitizeSlots and createDefault never share a
     * list; there are six slots of one task each.
     */
    private static List<CategorySlot> defaultDailySlots() {
        return new ArrayList<>(List.of(
                new CategorySlot(TaskCategory.COMBAT, 1),
                new CategorySlot(TaskCategory.MINING, 1),
                new CategorySlot(TaskCategory.FARMING, 1),
                new CategorySlot(TaskCategory.FISHING, 1),
                new CategorySlot(TaskCategory.EXPLORATION, 1),
                new CategorySlot(TaskCategory.FLEX, 1)
        ));
    }

    /**
     * New mutable list with one LONG_TERM slot and a FLEX slot of two, totalling 3.
     */
    private static List<CategorySlot> defaultWeeklySlots() {
        return new ArrayList<>(List.of(
                new CategorySlot(TaskCategory.LONG_TERM, 1),
                new CategorySlot(TaskCategory.FLEX, 2)
        ));
    }

    /**
     * Preserves pool order and passes each source pool's rewards list to a new
     * RewardPoolDefinition.
     */
    private static Map<String, RewardPoolDefinition> copyPools(Map<String, RewardPoolDefinition> source) {
        Map<String, RewardPoolDefinition> copy = new LinkedHashMap<>();
        source.forEach((name, definition) -> copy.put(name, new RewardPoolDefinition(definition.rewards)));
        return copy;
    }

    private static Map<String, RewardPoolDefinition> createVanillaPlusPools() {
        Map<String, RewardPoolDefinition> pools = new LinkedHashMap<>();
        pools.put("daily_combat_basic", pool(RewardDefinition.item("minecraft:arrow", 16), RewardDefinition.item("minecraft:emerald", 1), RewardDefinition.xp(45)));
        pools.put("daily_combat_hard", pool(RewardDefinition.item("minecraft:iron_ingot", 3), RewardDefinition.item("minecraft:emerald", 1), RewardDefinition.xp(75)));
        pools.put("daily_hunt_light", pool(RewardDefinition.item("minecraft:cooked_beef", 4), RewardDefinition.xp(35)));
        pools.put("daily_mining_basic", pool(RewardDefinition.item("minecraft:torch", 24), RewardDefinition.item("minecraft:redstone", 8), RewardDefinition.xp(40)));
        pools.put("daily_mining_ore", pool(RewardDefinition.item("minecraft:iron_ingot", 3), RewardDefinition.item("minecraft:lapis_lazuli", 6), RewardDefinition.xp(60)));
        pools.put("daily_farming_basic", pool(RewardDefinition.item("minecraft:bone_meal", 8), RewardDefinition.item("minecraft:golden_carrot", 2), RewardDefinition.xp(40)));
        pools.put("weekly_combat", pool(RewardDefinition.item("minecraft:iron_ingot", 8), RewardDefinition.item("minecraft:arrow", 32), RewardDefinition.item("minecraft:emerald", 4), RewardDefinition.xp(300)));
        pools.put("weekly_combat_hard", pool(RewardDefinition.item("minecraft:diamond", 1), RewardDefinition.item("minecraft:emerald", 6), RewardDefinition.item("minecraft:gold_ingot", 4), RewardDefinition.xp(450)));
        pools.put("weekly_mining", pool(RewardDefinition.item("minecraft:iron_ingot", 8), RewardDefinition.item("minecraft:torch", 48), RewardDefinition.item("minecraft:redstone", 16), RewardDefinition.xp(280)));
        pools.put("weekly_mining_ore", pool(RewardDefinition.item("minecraft:gold_ingot", 6), RewardDefinition.item("minecraft:lapis_lazuli", 24), RewardDefinition.xp(360)));
        pools.put("weekly_mining_hard", pool(RewardDefinition.item("minecraft:diamond", 1), RewardDefinition.item("minecraft:emerald", 6), RewardDefinition.item("minecraft:redstone", 32), RewardDefinition.xp(440)));
        pools.put("weekly_farming", pool(RewardDefinition.item("minecraft:golden_carrot", 16), RewardDefinition.item("minecraft:emerald", 6), RewardDefinition.xp(300)));
        pools.put("weekly_trade", pool(RewardDefinition.item("minecraft:emerald", 10), RewardDefinition.item("minecraft:gold_ingot", 2), RewardDefinition.xp(320)));
        pools.put("weekly_challenge", pool(RewardDefinition.item("minecraft:diamond", 1), RewardDefinition.item("minecraft:gold_ingot", 8), RewardDefinition.item("minecraft:emerald", 8), RewardDefinition.xp(550)));
        return pools;
    }

    private static Map<String, RewardPoolDefinition> createModpackSupportPools() {
        Map<String, RewardPoolDefinition> pools = new LinkedHashMap<>();
        pools.put("daily_combat_basic", pool(RewardDefinition.item("minecraft:arrow", 24), RewardDefinition.item("minecraft:cooked_beef", 4), RewardDefinition.xp(60)));
        pools.put("daily_combat_hard", pool(RewardDefinition.item("minecraft:iron_ingot", 4), RewardDefinition.item("minecraft:arrow", 24), RewardDefinition.xp(90)));
        pools.put("daily_hunt_light", pool(RewardDefinition.item("minecraft:cooked_beef", 8), RewardDefinition.item("minecraft:torch", 16), RewardDefinition.xp(50)));
        pools.put("daily_mining_basic", pool(RewardDefinition.item("minecraft:torch", 32), RewardDefinition.item("minecraft:redstone", 12), RewardDefinition.xp(60)));
        pools.put("daily_mining_ore", pool(RewardDefinition.item("minecraft:iron_ingot", 4), RewardDefinition.item("minecraft:lapis_lazuli", 12), RewardDefinition.xp(90)));
        pools.put("daily_farming_basic", pool(RewardDefinition.item("minecraft:bread", 8), RewardDefinition.item("minecraft:bone_meal", 12), RewardDefinition.xp(60)));
        pools.put("weekly_combat", pool(RewardDefinition.item("minecraft:iron_ingot", 12), RewardDefinition.item("minecraft:arrow", 64), RewardDefinition.item("minecraft:cooked_beef", 16), RewardDefinition.xp(400)));
        pools.put("weekly_combat_hard", pool(RewardDefinition.item("minecraft:iron_ingot", 12), RewardDefinition.item("minecraft:emerald", 8), RewardDefinition.item("minecraft:gold_ingot", 6), RewardDefinition.xp(650)));
        pools.put("weekly_mining", pool(RewardDefinition.item("minecraft:iron_ingot", 12), RewardDefinition.item("minecraft:torch", 64), RewardDefinition.item("minecraft:redstone", 32), RewardDefinition.xp(420)));
        pools.put("weekly_mining_ore", pool(RewardDefinition.item("minecraft:gold_ingot", 8), RewardDefinition.item("minecraft:lapis_lazuli", 32), RewardDefinition.item("minecraft:redstone", 32), RewardDefinition.xp(520)));
        pools.put("weekly_mining_hard", pool(RewardDefinition.item("minecraft:iron_ingot", 12), RewardDefinition.item("minecraft:emerald", 8), RewardDefinition.item("minecraft:redstone", 32), RewardDefinition.xp(700)));
        pools.put("weekly_farming", pool(RewardDefinition.item("minecraft:golden_carrot", 24), RewardDefinition.item("minecraft:emerald", 8), RewardDefinition.xp(400)));
        pools.put("weekly_trade", pool(RewardDefinition.item("minecraft:emerald", 16), RewardDefinition.item("minecraft:lapis_lazuli", 16), RewardDefinition.xp(450)));
        pools.put("weekly_challenge", pool(RewardDefinition.item("minecraft:diamond", 1), RewardDefinition.item("minecraft:gold_ingot", 12), RewardDefinition.item("minecraft:emerald", 12), RewardDefinition.xp(750)));
        return pools;
    }

    /**
     * List.of makes the reward list unmodifiable and throws if any reward is null.
     */
    private static RewardPoolDefinition pool(RewardDefinition... rewards) {
        return new RewardPoolDefinition(List.of(rewards));
    }

    /**
     * Short form that infers the category from the type and delegates to the full form below.
     */
    private static TaskDefinition task(
            String id,
            String title,
            String description,
            TaskType type,
            String target,
            int amount,
            String rewardPool
    ) {
        return task(id, title, description, type, TaskCategory.infer(type), target, amount, rewardPool);
    }

    /**
     * The category is set after construction because the TaskDefinition constructor used here
     * takes no category.
     */
    private static TaskDefinition task(
            String id,
            String title,
            String description,
            TaskType type,
            TaskCategory category,
            String target,
            int amount,
            String rewardPool
    ) {
        TaskDefinition task = new TaskDefinition(id, title, description, type, target, amount, rewardPool);
        task.category = category;
        return task;
    }

    /**
     * Refresh timing read from the settings JSON block; hours run from 0 to 23 and the weekday is
     * a DayOfWeek name in any letter case.
     */
    public static final class RefreshSettings {
        public int dailyRefreshHour = 0;
        /**
         * Kept as a string in the JSON and parsed on demand by weeklyDay.
         */
        public String weeklyRefreshDay = "MONDAY";
        public int weeklyRefreshHour = 0;

        /**
         * Upper-cases with Locale.ROOT so parsing does not depend on the server locale; friday
         * parses to FRIDAY, while fri throws.
         */
        public DayOfWeek weeklyDay() {
            return DayOfWeek.valueOf(weeklyRefreshDay.toUpperCase(Locale.ROOT));
        }

        /**
         * Checked at load; both hours are inclusive 0..23, so 24 is rejected.
         */
        private void validate() {
            if (dailyRefreshHour < 0 || dailyRefreshHour > 23) {
                throw new IllegalArgumentException("settings.dailyRefreshHour must be between 0 and 23");
            }
            if (weeklyRefreshHour < 0 || weeklyRefreshHour > 23) {
                throw new IllegalArgumentException("settings.weeklyRefreshHour must be between 0 and 23");
            }
            // Any failure from weeklyDay, including a null day name, is rethrown as
            // IllegalArgumentException with the cause attached.
            try {
                weeklyDay();
            } catch (RuntimeException exception) {
                throw new IllegalArgumentException("settings.weeklyRefreshDay must be a weekday name such as MONDAY", exception);
            }
        }
    }
}
