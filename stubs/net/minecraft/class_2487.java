// Stand-in for Minecraft's NbtCompound (class_2487), not the real class: only what the mod calls, plus a file for the game's saves.
package net.minecraft;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class class_2487 implements class_2520 {
    // values: Byte, Integer, Long, int[] or a class_2520 (compound, list, string)
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte method_10711() {
        return field_33260;
    }

    private static int typeOf(Object value) {
        if (value instanceof class_2520 element) return element.method_10711();
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        return 11;
    }

    public Set<String> method_10541() {
        // Keys come in insertion order here; Minecraft's compound keeps them in a hash map with no
        // set order.
        return values.keySet();
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        Object value = values.get(key);
        if (value == null) return false;
        int actual = typeOf(value);
        return actual == type || type == 99 && actual >= 1 && actual <= 6;
    }

    public class_2520 method_10566(String key, class_2520 element) {
        // A replaced number, boolean or UUID gives null here, where Minecraft returns the old
        // element of every kind.
        Object previous = values.put(key, element);
        return previous instanceof class_2520 old ? old : null;
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void method_10582(String key, String value) {
        values.put(key, class_2519.method_23256(value));
    }

    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public boolean method_10577(String key) {
        return method_10550(key) != 0;
    }

    public String method_10558(String key) {
        return values.get(key) instanceof class_2519 string ? string.method_10714() : "";
    }

    public UUID method_25926(String key) {
        if (!(values.get(key) instanceof int[] ints) || ints.length != 4) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    public class_2499 method_10554(String key, int type) {
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || list.heldType() == type)) {
            return list;
        }
        return new class_2499();
    }

    // ---- host-only: the persistent state's file, in Java's own serialization ----

    public static class_2487 readFile(Path path) {
        // Only a file written by writeFile reads back; Minecraft's compressed NBT fails at the
        // stream header and is rethrown as IllegalStateException.
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(path))) {
            return (class_2487) in.readObject();
        } catch (IOException | ClassNotFoundException exception) {
            throw new IllegalStateException("Could not read " + path, exception);
        }
    }

    public void writeFile(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(path))) {
                out.writeObject(this);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
