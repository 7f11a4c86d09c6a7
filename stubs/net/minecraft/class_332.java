// Stand-in for Minecraft's DrawContext (class_332), not the real class: records what a screen draws instead of drawing.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records fills, textures and text in public lists instead of drawing them, so a caller can
 * inspect what a screen drew; Minecraft's DrawContext renders to the screen and keeps no such
 * record.
 */
public class class_332 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final Set<class_2960> CHECKED_TEXTURES = ConcurrentHashMap.newKeySet();

    public record DrawnText(String text, int x, int y, int width, int color, boolean tooltip) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Texture(class_2960 id, int x, int y, int width, int height) {
    }

    public final List<DrawnText> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Texture> textures = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        if (CHECKED_TEXTURES.add(texture) && getClass().getClassLoader()
                .getResource("assets/" + texture.method_12836() + "/" + texture.method_12832()) == null) {
            LOGGER.warn("Failed to load texture: {} (missing from the classpath)", texture);
        }
        textures.add(new Texture(texture, x, y, width, height));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored here, while Minecraft's DrawContext draws a shadow when it is
        // true.
        return addText(textRenderer, text, x, y, color, false);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return addText(textRenderer, text.text(), x, y, color, false);
    }

    /** A tooltip box, one line per Text. */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            addText(textRenderer, lines.get(i).getString(), x + 12, y - 12 + i * 10, -1, true);
        }
    }

    private int addText(class_327 textRenderer, String text, int x, int y, int color, boolean tooltip) {
        int width = textRenderer.method_1727(text);
        int[] clip = scissors.peek();
        // Text wholly outside the scissor box is not visible, so it is not recorded
        boolean visible = clip == null || (x < clip[2] && x + width > clip[0] && y < clip[3] && y + 9 > clip[1]);
        if (visible && !text.isEmpty()) {
            texts.add(new DrawnText(text, x, y, width, color, tooltip));
        }
        return x + width;
    }
}
