package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric Loader (stubs/): the mods are the fabric.mod.json files on the classpath,
 * and the game directory is the system property "gameDir" (default: the working directory).
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, JsonObject> descriptors = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    mods.put(id, new ModContainer(new ModMetadata(json.get("version").getAsString()), url));
                    descriptors.put(id, json);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("gameDir", "")).toAbsolutePath().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** A new instance of every class the mods list under this entrypoint key, in classpath order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (String name : listed(key, "entrypoints")) {
            try {
                // Creates a new instance on each call, whereas Fabric Loader creates each entry's
                // instance once and returns it on later calls.
                entrypoints.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Entrypoint " + name + " could not be created", e);
            }
        }
        return entrypoints;
    }

    /** The mixin configs the mods' descriptors name, which the loader hands to Mixin. */
    public List<String> getMixinConfigs() {
        return listed(null, "mixins");
    }

    private List<String> listed(String key, String section) {
        List<String> names = new ArrayList<>();
        for (JsonObject json : descriptors.values()) {
            JsonElement list = json.get(section);
            if (list != null && key != null) list = list.getAsJsonObject().get(key);
            // Reads only string entries. Fabric's descriptors may also give objects, such as an
            // entrypoint with an adapter or a mixin config with an environment, and those fail
            // here.
            if (list != null) list.getAsJsonArray().forEach(e -> names.add(e.getAsString()));
        }
        return names;
    }
}
