package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for Fabric Loader's ModContainer (stubs/): a mod found by its fabric.mod.json on the classpath. */
public class ModContainer {

    private final ModMetadata metadata;
    private final URL descriptor;

    public ModContainer(ModMetadata metadata, URL descriptor) {
        this.metadata = metadata;
        this.descriptor = descriptor;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    /** Whether the mod holds a file at this path, beside its fabric.mod.json (in a folder or a jar). */
    public boolean contains(String path) {
        try (InputStream in = new URL(descriptor, path).openStream()) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
