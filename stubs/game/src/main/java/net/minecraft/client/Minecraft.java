package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderManager;

/**
 * Stand-in for the game client (stubs/): not the game, only the state the mod reads. A host sets
 * the pause state, the player and the level; both stay null until a world is joined.
 */
public class Minecraft {

    private static Minecraft instance;

    public final Gui gui = new Gui();
    public GameRenderer gameRenderer;
    public LocalPlayer player;
    public ClientLevel level;
    private final ShaderManager shaderManager = new ShaderManager();
    private boolean paused;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
            instance.gameRenderer = new GameRenderer();
        }
        return instance;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }
}
