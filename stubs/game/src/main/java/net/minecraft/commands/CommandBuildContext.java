package net.minecraft.commands;

/** Stand-in for Minecraft's CommandBuildContext (stubs/): handed to command registration, unused here. */
public class CommandBuildContext {}
