// Stand-in for Minecraft's EntityArgumentType (class_2186), not the real class: a player name, found among online players.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
            if (player.method_7334().getName().equalsIgnoreCase(target)) {
                return player;
            }
        }
        throw new CommandSyntaxException("未找到玩家");
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readWord();
        // Only a name of 1 to 16 word characters is read here; Minecraft's entity argument also
        // takes selectors such as @p and UUIDs, which fail here.
        if (!name.matches("\\w{1,16}")) {
            throw reader.error("无效的玩家名“" + name + "”");
        }
        return name;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof class_2168 source) {
            return class_2172.method_9265(source.method_9211().method_3760().method_14571().stream()
                    .map(player -> player.method_7334().getName()).toList(), builder);
        }
        return builder.buildFuture();
    }
}
