// Stand-in for Minecraft's NbtString (class_2519), not the real class: only what the mod calls.
package net.minecraft;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        // Null becomes an empty string here, where Minecraft's NbtString.of throws.
        return new class_2519(value == null ? "" : value);
    }

    public String method_10714() {
        return value;
    }

    @Override
    public byte method_10711() {
        return field_33258;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2519 string && string.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
