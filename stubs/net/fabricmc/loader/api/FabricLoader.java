// Stand-in for Fabric Loader's FabricLoader, not the real one: the game folder that the stand-in game sets.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("run");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host-only: set by the stand-in game before the mod starts. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
