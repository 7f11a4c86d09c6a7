// Stand-in for Minecraft's ServerPlayerEntity (class_3222), not the real class: a player on the stand-in server.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    private final class_3442 statHandler;

    public class_3222(class_3218 world, GameProfile profile, class_3442 statHandler) {
        super(world, profile);
        this.statHandler = statHandler;
    }

    public class_3442 method_14248() {
        return statHandler;
    }
}
