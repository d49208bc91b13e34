// Stand-in for the game's command manager.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

public class class_2170 {
    public static CommandDispatcher<class_2168> method_9247(String name) { return new CommandDispatcher<>(name, false); }
    /**
     * Ignores type, so any single word matches.
     */
    public static CommandDispatcher<class_2168> method_9244(String name, StringArgumentType type) { return new CommandDispatcher<>(name, true); }
}
