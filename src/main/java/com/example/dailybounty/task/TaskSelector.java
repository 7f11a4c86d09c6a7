/*
 * Builds a player's task list for a period in two modes: one with minimum kill and mine counts,
 * and one with per-category slots. Both modes start from the ids already selected, shuffle the
 * candidates with a seed derived from the draw's identifying values, and fill through the shared
 * take step. Category fallback matches ReputationService, so a task without a category counts
 * under its inferred one.
 */
package com.example.dailybounty.task;

import com.example.dailybounty.config.CategorySlot;
import com.example.dailybounty.config.TaskDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Draws task ids for a player's period. The draw is a seeded shuffle, so the same salt, player, period,
 * mode, namespace and reroll count always give the same ids; ids already selected are kept first.
 */
public final class TaskSelector {
    private TaskSelector() {
    }

    /** v2: at least minKill kill_entity and minMine mine_block tasks where the pool has them, then any type. */
    public static List<String> fillSelection(List<TaskDefinition> candidates, List<String> selected, int count,
                                             int minKill, int minMine, long salt, UUID playerId, String period,
                                             String mode, String namespace, long rerollCount) {
        // Kept ids come first and in their given order, and duplicates collapse. Nothing is
        // removed, so a kept list longer than count stays longer.
        Set<String> result = new LinkedHashSet<>(selected);
        List<TaskDefinition> shuffled = shuffle(candidates, salt, playerId, period, mode, namespace, rerollCount);
        Map<String, TaskDefinition> byId = byId(candidates);
        // Ids that are not among the candidates are ignored when counting what the minimums
        // already have.
        long kills = result.stream().filter(id -> byId.containsKey(id) && byId.get(id).type == TaskType.KILL_ENTITY).count();
        long mines = result.stream().filter(id -> byId.containsKey(id) && byId.get(id).type == TaskType.MINE_BLOCK).count();
        // Only the shortfall is requested. For example, a minKill of 2 with one kill task kept
        // asks for 1 more; a surplus clamps to 0.
        take(shuffled, result, task -> task.type == TaskType.KILL_ENTITY, (int) Math.max(0, minKill - kills), count);
        take(shuffled, result, task -> task.type == TaskType.MINE_BLOCK, (int) Math.max(0, minMine - mines), count);
        // Passing count as wanted tops the list up to count from the remaining shuffled tasks of
        // any type.
        take(shuffled, result, task -> true, count, count);
        return new ArrayList<>(result);
    }

    /** v3: each slot takes its count of its category (a flex slot any category); the rest fills from any category. */
    public static List<String> fillCategorySelection(List<TaskDefinition> candidates, List<String> selected, int count,
                                                     List<CategorySlot> categorySlots, long salt, UUID playerId,
                                                     String period, String mode, String namespace, long rerollCount) {
        Set<String> result = new LinkedHashSet<>(selected);
        List<TaskDefinition> shuffled = shuffle(candidates, salt, playerId, period, mode, namespace, rerollCount);
        Map<String, TaskDefinition> byId = byId(candidates);
        // Counts the kept tasks per category so that slots are credited with what the player
        // already has.
        Map<TaskCategory, Integer> kept = new HashMap<>();
        for (String id : result) {
            TaskDefinition task = byId.get(id);
            if (task != null) {
                kept.merge(categoryOf(task), 1, Integer::sum);
            }
        }
        for (CategorySlot slot : categorySlots) {
            // Flex slots draw nothing here, because the final any-category fill covers their
            // share.
            if (slot.category == TaskCategory.FLEX) {
                continue;
            }
            int already = kept.getOrDefault(slot.category, 0);
            int used = Math.min(already, slot.count);
            // Each slot consumes the kept tasks it was credited with. With 3 kept mining tasks and
            // two mining slots of 2, the first slot uses 2 and takes none. The second slot finds 1
            // left, uses it, and takes 1 new task.
            kept.put(slot.category, already - used);
            take(shuffled, result, task -> categoryOf(task) == slot.category, slot.count - used, count);
        }
        take(shuffled, result, task -> true, count, count);
        return new ArrayList<>(result);
    }

    /** Adds up to `wanted` distinct matching tasks, never going past `count` ids in total. */
    private static void take(List<TaskDefinition> shuffled, Set<String> result, Predicate<TaskDefinition> filter,
                             int wanted, int count) {
        for (TaskDefinition task : shuffled) {
            // The total cap is checked before each task, so a slot can end short when earlier
            // steps have already filled the list.
            if (wanted <= 0 || result.size() >= count) {
                return;
            }
            // add returns false for an id already present, so duplicates do not count toward
            // wanted.
            if (filter.test(task) && result.add(task.id)) {
                wanted--;
            }
        }
    }

    private static List<TaskDefinition> shuffle(List<TaskDefinition> candidates, long salt, UUID playerId, String period,
                                                String mode, String namespace, long rerollCount) {
        // Every part of the draw goes into the key, and a change to any one of them gives a
        // different shuffle.
        String key = salt + "|" + playerId + "|" + period + "|" + mode + "|" + namespace + "|" + rerollCount;
        // This is the 64-bit FNV-1a hash, applied here to UTF-16 chars rather than bytes.
        long seed = 0xcbf29ce484222325L;
        for (int index = 0; index < key.length(); index++) {
            seed = (seed ^ key.charAt(index)) * 0x100000001b3L;
        }
        List<TaskDefinition> shuffled = new ArrayList<>(candidates);
        // The shuffle is deterministic only for the same candidate order too, since
        // Collections.shuffle permutes the input order.
        Collections.shuffle(shuffled, new Random(seed));
        return shuffled;
    }

    private static Map<String, TaskDefinition> byId(List<TaskDefinition> candidates) {
        Map<String, TaskDefinition> byId = new HashMap<>();
        for (TaskDefinition task : candidates) {
            // If two candidates share an id, the later one wins.
            byId.put(task.id, task);
        }
        return byId;
    }

    private static TaskCategory categoryOf(TaskDefinition task) {
        return task.category == null ? TaskCategory.infer(task.type) : task.category;
    }
}
