// Stand-in for Minecraft's MutableText (class_5250), not the real class: content, style and siblings.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public final class class_5250 implements class_2561 {
    private static List<Map<String, String>> langs;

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

    private static String translate(String key) {
        for (Map<String, String> lang : langs()) {
            String value = lang.get(key);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    private static synchronized List<Map<String, String>> langs() {
        if (langs != null) {
            return langs;
        }
        langs = new ArrayList<>();
        ClassLoader loader = class_5250.class.getClassLoader();
        try {
            Set<String> names = new LinkedHashSet<>();
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        dirs.forEach(dir -> names.add("assets/" + dir.getFileName() + "/lang/en_us.json"));
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    jar.getJarFile().stream().map(entry -> entry.getName())
                        .filter(name -> name.matches("assets/[^/]+/lang/en_us\\.json")).forEach(names::add);
                }
            }
            for (String name : names) {
                for (URL url : Collections.list(loader.getResources(name))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> lang = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
                        if (lang != null) {
                            langs.add(lang);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JsonParseException exception) {
            System.err.println("[stand-in] could not read the lang files: " + exception);
        }
        return langs;
    }
}
