package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.KeyMapping;

/** Stand-in for Fabric API's KeyMappingHelper (stubs/): keeps each registered mapping for the host. */
public final class KeyMappingHelper {

    private static final Map<String, KeyMapping> MAPPINGS = new LinkedHashMap<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        MAPPINGS.put(mapping.getName(), mapping);
        return mapping;
    }

    /** The registered mapping of this name, as the host's input handling finds it. */
    public static Optional<KeyMapping> find(String name) {
        return Optional.ofNullable(MAPPINGS.get(name));
    }
}
