// Stand-in for Minecraft's CommandSource (class_2172), not the real interface: permission check and matching suggestions.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    boolean method_9259(int level);

    /** Suggests each candidate that starts with the typed text, or has a part after an underscore that does. */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            int i = 0;
            while (i >= 0) {
                if (lower.startsWith(remaining, i)) {
                    builder.suggest(candidate);
                    break;
                }
                int next = lower.indexOf('_', i);
                i = next < 0 ? -1 : next + 1;
            }
        }
        return builder.buildFuture();
    }
}
