// Stand-in for Brigadier.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {
    public static StringArgumentType word() { return new StringArgumentType(); }
    /**
     * A missing name gives null here, whereas Brigadier throws.
     */
    public static String getString(CommandContext<?> context, String name) { return context.arguments().get(name); }
}
