package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;

/** Stand-in for Minecraft's Gui (stubs/): the overlay shown over the game, null when none is. */
public class Gui {

    public Overlay overlay;

    public Overlay overlay() {
        return overlay;
    }
}
