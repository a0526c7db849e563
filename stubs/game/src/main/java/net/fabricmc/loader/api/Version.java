package net.fabricmc.loader.api;

/** Stand-in for Fabric Loader's Version (stubs/). */
public interface Version {

    String getFriendlyString();
}
