/*
 * Network codec for the editor's snapshot. write sends the path, schema version, mode, reward
 * profile and editable flag, then eleven lists. read consumes them in exactly the same order,
 * because the buffer carries no field names. Null strings go out as "" and null lists as empty,
 * and each list is capped at MAX_LIST on both sides. The nested task, pool, reward and target
 * records use the same string and list helpers.
 */
package com.example.dailybounty.editor;

import com.example.dailybounty.config.RewardDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_9129;

/** The editor's view of tasks.json, built by BountyEditorSnapshotBuilder and carried by the editor payloads. */
public record BountyEditorSnapshot(
        String configPath,
        int schemaVersion,
        String mode,
        String rewardProfile,
        boolean editable,
        List<String> warnings,
        List<String> rewardPoolNames,
        List<RewardPoolEntry> rewardPools,
        List<RewardPoolEntry> rootRewardPools,
        List<RewardPoolEntry> profileRewardPools,
        List<TargetChoice> entityChoices,
        List<TargetChoice> blockChoices,
        List<TargetChoice> itemChoices,
        List<TargetChoice> biomeChoices,
        List<TaskEntry> dailyTasks,
        List<TaskEntry> weeklyTasks) {
    /**
     * Maximum string length handed to the buffer for every string written and read here.
     */
    private static final int MAX_STRING = 32767;
    /**
     * Per-list cap: writeList sends at most this many items and readList reads no more than this
     * count, which bounds the allocation a received count can cause.
     */
    private static final int MAX_LIST = 8192;

    /**
     * The field order here is the wire format; read must consume the fields in the same sequence
     * and with the same types.
     */
    public void write(class_9129 buf) {
        writeString(buf, configPath);
        buf.method_10804(schemaVersion);
        writeString(buf, mode);
        writeString(buf, rewardProfile);
        buf.writeBoolean(editable);
        writeList(buf, warnings, (value, out) -> writeString(out, value));
        writeList(buf, rewardPoolNames, (value, out) -> writeString(out, value));
        writeList(buf, rewardPools, RewardPoolEntry::write);
        writeList(buf, rootRewardPools, RewardPoolEntry::write);
        writeList(buf, profileRewardPools, RewardPoolEntry::write);
        writeList(buf, entityChoices, TargetChoice::write);
        writeList(buf, blockChoices, TargetChoice::write);
        writeList(buf, itemChoices, TargetChoice::write);
        writeList(buf, biomeChoices, TargetChoice::write);
        writeList(buf, dailyTasks, TaskEntry::write);
        writeList(buf, weeklyTasks, TaskEntry::write);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in the order write
     * produced them.
     */
    public static BountyEditorSnapshot read(class_9129 buf) {
        return new BountyEditorSnapshot(
                readString(buf),
                buf.method_10816(),
                readString(buf),
                readString(buf),
                buf.readBoolean(),
                readList(buf, BountyEditorSnapshot::readString),
                readList(buf, BountyEditorSnapshot::readString),
                readList(buf, RewardPoolEntry::read),
                readList(buf, RewardPoolEntry::read),
                readList(buf, RewardPoolEntry::read),
                readList(buf, TargetChoice::read),
                readList(buf, TargetChoice::read),
                readList(buf, TargetChoice::read),
                readList(buf, TargetChoice::read),
                readList(buf, TaskEntry::read),
                readList(buf, TaskEntry::read));
    }

    /**
     * Editor form of one task: every field except amount is text, and reputation is carried as a
     * string instead of a number.
     */
    public record TaskEntry(
            String id,
            String title,
            String description,
            String type,
            String category,
            String target,
            int amount,
            String rewardPool,
            String reputation,
            List<RewardEntry> directRewards) {
        public void write(class_9129 buf) {
            // The six text fields go out in this fixed order, and read takes the first six strings
            // back in the same order.
            for (String value : new String[]{id, title, description, type, category, target}) {
                writeString(buf, value);
            }
            buf.method_10804(amount);
            writeString(buf, rewardPool);
            writeString(buf, reputation);
            writeList(buf, directRewards, RewardEntry::write);
        }

        public static TaskEntry read(class_9129 buf) {
            return new TaskEntry(readString(buf), readString(buf), readString(buf), readString(buf), readString(buf),
                    readString(buf), buf.method_10816(), readString(buf), readString(buf), readList(buf, RewardEntry::read));
        }
    }

    /** A named reward pool; source is "root" or "profile". */
    public record RewardPoolEntry(String name, List<RewardEntry> rewards, String source, boolean editable) {
        public void write(class_9129 buf) {
            writeString(buf, name);
            writeList(buf, rewards, RewardEntry::write);
            writeString(buf, source);
            buf.writeBoolean(editable);
        }

        public static RewardPoolEntry read(class_9129 buf) {
            return new RewardPoolEntry(readString(buf), readList(buf, RewardEntry::read), readString(buf), buf.readBoolean());
        }
    }

    /** type "xp" uses amount; type "item" uses item and count. */
    public record RewardEntry(String type, String item, int count, int amount) {
        /**
         * Any type other than "xp", including "" or an unknown type, becomes an item reward built
         * from item and count. For example, ("xp", "", 0, 30) gives xp(30), and ("item",
         * "minecraft:bread", 3, 0) gives an item reward of 3 bread.
         */
        public RewardDefinition toDefinition() {
            return "xp".equals(type) ? RewardDefinition.xp(amount) : RewardDefinition.item(item, count);
        }

        private void write(class_9129 buf) {
            writeString(buf, type);
            writeString(buf, item);
            buf.method_10804(count);
            buf.method_10804(amount);
        }

        private static RewardEntry read(class_9129 buf) {
            return new RewardEntry(readString(buf), readString(buf), buf.method_10816(), buf.method_10816());
        }
    }

    /** A registry id offered as a task target, with its display name and namespace. */
    public record TargetChoice(String id, String name, String namespace) {
        private void write(class_9129 buf) {
            writeString(buf, id);
            writeString(buf, name);
            writeString(buf, namespace);
        }

        private static TargetChoice read(class_9129 buf) {
            return new TargetChoice(readString(buf), readString(buf), readString(buf));
        }
    }

    private static void writeString(class_9129 buf, String value) {
        // Null is sent as "", so after a round trip the field reads "" and not null.
        buf.method_10788(value == null ? "" : value, MAX_STRING);
    }

    private static String readString(class_9129 buf) {
        return buf.method_10800(MAX_STRING);
    }

    private static <T> void writeList(class_9129 buf, List<T> values, BiConsumer<T, class_9129> writer) {
        // Longer lists are truncated: 9000 tasks send only the first 8192. The subList view is
        // only read here.
        List<T> safe = values == null ? List.of() : values.subList(0, Math.min(MAX_LIST, values.size()));
        buf.method_10804(safe.size());
        for (T value : safe) {
            writer.accept(value, buf);
        }
    }

    private static <T> List<T> readList(class_9129 buf, Function<class_9129, T> reader) {
        // A negative count reads as 0 and a count above 8192 is clamped to 8192 before the list is
        // allocated.
        int count = Math.min(MAX_LIST, Math.max(0, buf.method_10816()));
        List<T> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(reader.apply(buf));
        }
        return values;
    }
}
