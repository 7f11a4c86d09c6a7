// Stand-in for Minecraft's PersistentStateManager (class_26), not the real class: loads <id>.dat from world/data, saves dirty states.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) loaded.computeIfAbsent(id, key -> {
            Path file = directory.resolve(key + ".dat");
            // An unreadable file throws IllegalStateException here, where Minecraft logs the error
            // and starts from a new state.
            return Files.exists(file)
                    ? type.reader().apply(class_2487.readFile(file).method_10562("data"), registries)
                    : type.constructor().get();
        });
    }

    public void method_125() {
        loaded.forEach((id, state) -> {
            if (state.method_79()) {
                class_2487 root = new class_2487();
                root.method_10566("data", state.method_75(new class_2487(), registries));
                root.writeFile(directory.resolve(id + ".dat"));
                state.field_72 = false;
            }
        });
    }
}
