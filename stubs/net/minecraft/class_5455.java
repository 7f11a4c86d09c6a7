// Stand-in for Minecraft's DynamicRegistryManager (class_5455), not the real class: the biome registry plus the static ones.
package net.minecraft;

import java.util.Map;

public final class class_5455 implements class_7225.class_7874 {
    /** Host-side: the one registry manager of the stand-in game (MinecraftServer.method_30611 returns it). */
    public static final class_5455 STANDIN = new class_5455();
    private final class_2378<class_1959> biomes = new class_2378<>(class_7924.field_41236, null);
    private final Map<class_5321<?>, class_2378<?>> registries = Map.of(
            class_7924.field_41236, biomes,
            class_7924.field_41197, class_7923.field_41178,
            class_7924.field_41254, class_7923.field_41175,
            class_7924.field_41266, class_7923.field_41177);

    private class_5455() {
        // Only these fifteen biomes exist, unlike Minecraft, whose registry holds every vanilla
        // biome.
        for (String id : new String[]{"plains", "desert", "swamp", "taiga", "forest", "cherry_grove", "jungle",
                "birch_forest", "dark_forest", "savanna", "snowy_plains", "badlands", "ocean", "river", "beach"}) {
            class_2378.method_10230(biomes, class_2960.method_60654(id), new class_1959());
        }
    }

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (class_2378<E>) registry;
    }
}
