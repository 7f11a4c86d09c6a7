// Stand-in for Brigadier's CommandDispatcher, not the real one: parses, runs and completes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "未知或不完整的命令，错误见下";
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (parse.error() != null) {
            throw parse.error();
        }
        if (parse.node().command == null) {
            throw new CommandSyntaxException(UNKNOWN, input, input.length());
        }
        // Only the reached node's own command runs. Brigadier's redirects, forks and result
        // consumers are not modelled in this stub.
        return parse.node().command.run(new CommandContext<>(source, parse.arguments()));
    }

    public ParseResults<S> parse(String input, S source) {
        return walk(root, input, 0, source, new HashMap<>());
    }

    /** Children are tried in order (a matching literal alone); the first whose whole remaining parse succeeds wins. */
    private ParseResults<S> walk(CommandNode<S> node, String input, int pos, S source, Map<String, Object> args) {
        if (pos >= input.length()) {
            return new ParseResults<>(input, source, node, args, null);
        }
        if (node != root) {
            if (input.charAt(pos) != ' ') {
                return new ParseResults<>(input, source, node, args, new CommandSyntaxException("错误的命令参数", input, pos));
            }
            pos++;
        }
        StringReader reader = new StringReader(input, pos);
        String word = reader.readWord();
        for (CommandNode<S> child : node.children) {
            if (child.type == null && child.name.equals(word) && child.requirement.test(source)) {
                return walk(child, input, reader.getCursor(), source, args);
            }
        }
        ParseResults<S> failure = null;
        for (CommandNode<S> child : node.children) {
            if (child.type == null || !child.requirement.test(source)) {
                continue;
            }
            ParseResults<S> result;
            try {
                StringReader argReader = new StringReader(input, pos);
                Map<String, Object> childArgs = new HashMap<>(args);
                childArgs.put(child.name, child.type.parse(argReader));
                result = walk(child, input, argReader.getCursor(), source, childArgs);
            } catch (CommandSyntaxException exception) {
                result = new ParseResults<>(input, source, node, args, exception);
            }
            if (result.error() == null) {
                return result;
            }
            failure = failure == null ? result : failure;
        }
        return failure != null ? failure : new ParseResults<>(input, source, node, args,
                new CommandSyntaxException(node == root ? UNKNOWN : "错误的命令参数", input, pos));
    }

    /** Suggestions for the last word of the parsed input, from the children of the node the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int start = parse.input().lastIndexOf(' ') + 1;
        ParseResults<S> before = walk(root, parse.input().substring(0, Math.max(0, start - 1)), 0, parse.source(), new HashMap<>());
        SuggestionsBuilder builder = new SuggestionsBuilder(parse.input(), start);
        if (before.error() != null) {
            return builder.buildFuture();
        }
        CommandContext<S> context = new CommandContext<>(parse.source(), before.arguments());
        for (CommandNode<S> child : before.node().children) {
            if (!child.requirement.test(parse.source())) {
                continue;
            }
            try {
                if (child.type == null && child.name.startsWith(builder.getRemaining())) {
                    builder.suggest(child.name);
                } else if (child.suggestions != null) {
                    child.suggestions.getSuggestions(context, builder);
                } else if (child.type != null) {
                    child.type.listSuggestions(context, builder);
                }
            } catch (CommandSyntaxException ignored) {
                // a provider that fails offers nothing
            }
        }
        return builder.buildFuture();
    }
}
