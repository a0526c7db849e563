package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's LocalPlayer (stubs/): chat messages are printed. */
public class LocalPlayer {

    public boolean underWater;

    public boolean isUnderWater() {
        return underWater;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[Chat] " + message.getString());
    }
}
