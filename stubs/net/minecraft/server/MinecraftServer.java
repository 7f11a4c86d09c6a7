// Stand-in for Minecraft's MinecraftServer, not the real class: one overworld, the players and the registries.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.class_1959;
import net.minecraft.class_2378;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

public class MinecraftServer {
    private final class_5455 registryManager = class_5455.STANDIN;
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld;

    /** Host-only: the server of the stand-in game, its world saved under gameDir/world. */
    public MinecraftServer(Path gameDir) {
        overworld = new class_3218(this, new class_26(gameDir.resolve("world").resolve("data"), registryManager));
        class_2378<class_1959> biomes = registryManager.method_30530(class_7924.field_41236);
        overworld.defaultBiome = biomes.method_47983(biomes.method_10223(class_2960.method_60654("plains")));
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_5455 method_30611() {
        return registryManager;
    }
}
