// Stand-in for Minecraft's Registry (class_2378), not the real class: ids, values, tags and a default id.
package net.minecraft;

import java.util.*;
import java.util.stream.Stream;

public class class_2378<T> {
    private final class_5321<class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<class_2960, Set<T>> tags = new HashMap<>();

    public class_2378(class_5321<class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public class_2960 method_10221(T value) {
        return ids.getOrDefault(value, defaultId);
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<class_6880<T>> method_40270() {
        return byId.values().stream().map(this::method_47983);
    }

    public class_6880<T> method_47983(T value) {
        return new class_6880<>(this, value);
    }

    /** Present only when the tag is known and holds entries. */
    public Optional<List<class_6880<T>>> method_40266(class_6862<T> tag) {
        Set<T> members = tags.get(tag.id());
        // A known tag with no entries gives empty here too, where Minecraft still gives its list.
        if (!tag.registry().equals(key) || members == null || members.isEmpty()) {
            return Optional.empty();
        }
        // Members come in identity-hash order, not in the order the tag lists them as in
        // Minecraft.
        return Optional.of(members.stream().map(this::method_47983).toList());
    }

    boolean inTag(class_6862<T> tag, T value) {
        Set<T> members = tags.get(tag.id());
        return tag.registry().equals(key) && members != null && members.contains(value);
    }

    /** Host-side: defines a tag from member ids of this registry. */
    void tag(String tagId, String... memberIds) {
        Set<T> members = tags.computeIfAbsent(class_2960.method_60654(tagId), id -> Collections.newSetFromMap(new IdentityHashMap<>()));
        for (String memberId : memberIds) {
            members.add(Objects.requireNonNull(byId.get(class_2960.method_60654(memberId)), memberId));
        }
    }

    class_5321<class_2378<T>> key() {
        return key;
    }
}
