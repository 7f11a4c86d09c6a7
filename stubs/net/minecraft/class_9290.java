// Stand-in for Minecraft's LoreComponent (class_9290), not the real one: the lore lines of an item stack.
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> lines) {
    public class_9290 {
        lines = List.copyOf(lines);
    }
}
