// Stand-in for Brigadier's StringArgumentType, not the real one: a word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) {
            String rest = reader.getRemaining();
            reader.skipRest();
            return rest;
        }
        String word = reader.readWord();
        // Brigadier's word() stops at any disallowed character without throwing, while this stub
        // reads to a space, then throws.
        if (!word.matches("[0-9A-Za-z_.+-]+")) {
            throw reader.error("应为字符串");
        }
        return word;
    }
}
