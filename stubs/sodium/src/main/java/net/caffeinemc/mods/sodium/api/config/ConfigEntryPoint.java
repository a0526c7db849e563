package net.caffeinemc.mods.sodium.api.config;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;

/** Stand-in for Sodium's ConfigEntryPoint (stubs/): the "sodium:config_api_user" entrypoint. */
public interface ConfigEntryPoint {

    void registerConfigLate(ConfigBuilder builder);
}
