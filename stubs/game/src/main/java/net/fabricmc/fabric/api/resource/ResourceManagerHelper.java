package net.fabricmc.fabric.api.resource;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.resources.Identifier;

/** Stand-in for Fabric API's ResourceManagerHelper (stubs/): no resource manager, only the pack check. */
public final class ResourceManagerHelper {

    private ResourceManagerHelper() {}

    /** True when the mod holds the pack, that is resourcepacks/&lt;path&gt;/pack.mcmeta. */
    public static boolean registerBuiltinResourcePack(Identifier id, ModContainer container, ResourcePackActivationType type) {
        return container.contains("resourcepacks/" + id.path() + "/pack.mcmeta");
    }
}
