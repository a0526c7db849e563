package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Stand-in for Fabric API's FabricClientCommandSource (stubs/): the host hands one to each command. */
public interface FabricClientCommandSource {

    void sendFeedback(Component message);
}
