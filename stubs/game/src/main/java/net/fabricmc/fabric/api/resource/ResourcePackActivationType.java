package net.fabricmc.fabric.api.resource;

/** Stand-in for Fabric API's ResourcePackActivationType (stubs/). */
public enum ResourcePackActivationType { ALWAYS_ENABLED }
