// Stand-in for Minecraft's NbtCompound (class_2487), not the real class: only what the mod calls, plus a file format.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class class_2487 implements class_2520 {
    // values: Byte, Integer, Long, int[] or a class_2520 (compound, list, string)
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte method_10711() {
        return 10;
    }

    private static int typeOf(Object value) {
        if (value instanceof class_2520 element) return element.method_10711();
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        return 11;
    }

    public Set<String> method_10541() {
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

    // ---- host-only: a small binary file format (type byte, then the value) for the persistent state ----

    /** Reads a compound written by writeFile; throws UncheckedIOException if the file is missing or broken. */
    public static class_2487 readFile(Path path) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(path))) {
            if (read(in) instanceof class_2487 compound) return compound;
            throw new IOException("Not a compound: " + path);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Writes this compound to path (parent folders created, replaced atomically). */
    public void writeFile(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(temp))) {
                write(out, this);
            }
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        int type = typeOf(value);
        out.writeByte(type);
        switch (type) {
            case 1 -> out.writeByte((Byte) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 8 -> writeString(out, ((class_2519) value).method_10714());
            case 9 -> {
                class_2499 list = (class_2499) value;
                out.writeInt(list.size());
                for (class_2520 element : list) write(out, element);
            }
            case 10 -> {
                Map<String, Object> map = ((class_2487) value).values;
                out.writeInt(map.size());
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    writeString(out, entry.getKey());
                    write(out, entry.getValue());
                }
            }
            case 11 -> {
                int[] ints = (int[]) value;
                out.writeInt(ints.length);
                for (int i : ints) out.writeInt(i);
            }
            default -> throw new IOException("Unsupported NBT type " + type);
        }
    }

    private static Object read(DataInputStream in) throws IOException {
        int type = in.readByte();
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 8: return class_2519.method_23256(readString(in));
            case 9: {
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) list.add((class_2520) read(in));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (int i = in.readInt(); i > 0; i--) compound.values.put(readString(in), read(in));
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return ints;
            }
            default: throw new IOException("Unsupported NBT type " + type);
        }
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8);
    }
}
