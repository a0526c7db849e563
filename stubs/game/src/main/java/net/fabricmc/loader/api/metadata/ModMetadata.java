package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** Stand-in for Fabric Loader's ModMetadata (stubs/): the version from fabric.mod.json. */
public class ModMetadata {

    private final String version;

    public ModMetadata(String version) {
        this.version = version;
    }

    public Version getVersion() {
        return () -> version;
    }
}
