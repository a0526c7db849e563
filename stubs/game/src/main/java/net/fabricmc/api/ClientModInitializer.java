package net.fabricmc.api;

/** Stand-in for Fabric Loader's ClientModInitializer (stubs/): the "client" entrypoint. */
public interface ClientModInitializer {

    void onInitializeClient();
}
