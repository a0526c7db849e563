package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's ShaderManager (stubs/): a post chain loads when its file
 * assets/&lt;namespace&gt;/post_effect/&lt;path&gt;.json is on the classpath, and is null otherwise, as
 * the game gives for a chain that fails to load.
 */
public class ShaderManager {

    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        String file = "assets/" + id.namespace() + "/post_effect/" + id.path() + ".json";
        return ShaderManager.class.getClassLoader().getResource(file) != null ? new PostChain(id) : null;
    }
}
