// Stand-in for Minecraft's Text (class_2561), not the real interface: literal and translatable text with a style.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String text) {
        return new class_5250(text, null);
    }

    /** Resolved from the mod's lang file on the classpath, else the key. */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    class_2583 method_10866();

    List<class_2561> method_10855();
}
