// Stand-in for Minecraft's World (class_1937), not the real class: block states and biomes by position.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    public final boolean field_9236;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_6880<class_1959>> biomes = new HashMap<>();
    /** Host-only: the biome of every position that has none set. */
    public class_6880<class_1959> defaultBiome;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        return true;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biomes.getOrDefault(pos, defaultBiome);
    }

    /** Host-only: sets the biome at a position. */
    public void setBiome(class_2338 pos, class_6880<class_1959> biome) {
        biomes.put(pos, biome);
    }
}
