// Stand-in for Brigadier's command tree node, not the real one: a literal (type == null) or an argument node.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    public final String name;
    public final ArgumentType<?> type;
    public final Command<S> command;
    public final Predicate<S> requirement;
    public final SuggestionProvider<S> suggestions;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    /** Adds a child; a literal registered again under the same name merges into the existing one. */
    public void addChild(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            if (node.type == null && child.type == null && child.name.equals(node.name)) {
                node.children.forEach(child::addChild);
                return;
            }
        }
        children.add(node);
    }
}
