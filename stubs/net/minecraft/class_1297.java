// Stand-in for Minecraft's Entity (class_1297), not the real class: type, world, UUID, position and permission.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private final class_1299<?> type;
    private final class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    /** Host-only: where the entity stands and its operator permission level. */
    public class_2338 blockPos = new class_2338(0, 64, 0);
    public int permissionLevel;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public MinecraftServer method_5682() {
        return world instanceof class_3218 serverWorld ? serverWorld.method_8503() : null;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2338 method_24515() {
        return blockPos;
    }
}
