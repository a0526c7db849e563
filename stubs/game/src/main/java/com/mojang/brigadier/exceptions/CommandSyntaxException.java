package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException (stubs/). */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
