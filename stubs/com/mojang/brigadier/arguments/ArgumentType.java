package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Stand-in for Brigadier's ArgumentType: turns one word of a command line into a value.
public interface ArgumentType<T> {
    /**
     * A String here, a StringReader in Brigadier.
     */
    T parse(String word) throws CommandSyntaxException;
}
