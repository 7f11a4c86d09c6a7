// Stand-in for Minecraft's MutableText (class_5250), not the real class: content, style and siblings.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();

    private final String literal;
    private final String key;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.method_27706(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal != null ? literal : translate(key));
        for (class_2561 sibling : siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    /** Looks the key up in assets/<ns>/lang/en_us.json on the classpath, <ns> being the key's second part (item.<ns>.…). */
    private static String translate(String key) {
        String[] parts = key.split("\\.");
        // Only the file named by the key's second part is read (block.minecraft.stone reads
        // assets/minecraft/lang/en_us.json); Minecraft merges all loaded language files.
        Map<String, String> lang = LANGS.computeIfAbsent(parts.length > 1 ? parts[1] : "", namespace -> {
            InputStream in = class_5250.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
            if (in == null) {
                // A missing file is cached as an empty map, so that namespace's keys stay
                // untranslated for the whole run.
                return Map.of();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
        return lang.getOrDefault(key, key);
    }
}
