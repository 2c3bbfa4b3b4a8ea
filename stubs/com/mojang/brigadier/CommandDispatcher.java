package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs a
// command line against them, one word a node.
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /**
     * Returns nothing, unlike Brigadier, which returns the built root node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        // A literal registered again under the same name is merged into the one already there.
        LiteralArgumentBuilder<S> existing = roots.putIfAbsent(command.getLiteral(), command);
        if (existing != null) {
            merge(existing, command);
        }
    }

    // The existing node keeps its requirement; a command and children of the new one are added.
    private void merge(ArgumentBuilder<S, ?> existing, ArgumentBuilder<S, ?> added) {
        if (added.getCommand() != null) {
            existing.executes(added.getCommand());
        }
        for (ArgumentBuilder<S, ?> child : added.getArguments()) {
            ArgumentBuilder<S, ?> same = existing.getArguments().stream()
                    .filter(node -> name(node).equals(name(child)) && node.getClass() == child.getClass())
                    .findFirst().orElse(null);
            if (same == null) {
                existing.then(child);
            } else {
                merge(same, child);
            }
        }
    }

    private static String name(ArgumentBuilder<?, ?> node) {
        return node instanceof LiteralArgumentBuilder<?> literal ? literal.getLiteral() : ((RequiredArgumentBuilder<?, ?>) node).getName();
    }

    /**
     * Runs a command line without its slash for the source and returns the command's result. A
     * node whose requirement the source fails is treated as absent.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Words are split at spaces only; unlike Brigadier's reader, quotes never join words into
        // one argument.
        String[] words = input.trim().split("\\s+");
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        if (node == null || !node.getRequirement().test(source)) {
            throw new CommandSyntaxException("Unknown command: " + words[0]);
        }
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            node = child(node, words[i], source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input.trim());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // A literal that matches the word wins; otherwise the first argument whose type parses it.
    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word) && child.getRequirement().test(source)) {
                return child;
            }
        }
        CommandSyntaxException failure = new CommandSyntaxException("Unknown argument: " + word);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        throw failure;
    }
}
