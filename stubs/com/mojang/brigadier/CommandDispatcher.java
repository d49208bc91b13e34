// Stand-in for Brigadier, whose tree nodes are also the builders.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

import java.util.*;
import java.util.function.ToIntFunction;

public class CommandDispatcher<S> {
    private final List<CommandDispatcher<S>> children = new ArrayList<>();
    private final String name;
    private final boolean argument;
    private ToIntFunction<CommandContext<S>> command;

    public CommandDispatcher(String name, boolean argument) { this.name = name; this.argument = argument; }
    public CommandDispatcher<S> executes(ToIntFunction<CommandContext<S>> command) { this.command = command; return this; }
    public CommandDispatcher<S> then(CommandDispatcher<S> child) { children.add(child); return this; }
    public void register(CommandDispatcher<S> command) { then(command); }

    // A literal takes its name, an argument any word.
    public int execute(String line, S source) {
        var arguments = new HashMap<String, String>();
        var node = this;
        for (String word : line.trim().split(" +")) {
            // Unlike Brigadier, which parses typed arguments and throws CommandSyntaxException on
            // unknown input, this stub takes the first child matching the word.
            node = node.children.stream().filter(child -> child.argument || child.name.equals(word)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown command: " + line));
            arguments.put(node.name, word);
        }
        return node.command.applyAsInt(new CommandContext<>(source, arguments));
    }
}
