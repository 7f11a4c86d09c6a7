// Stand-in for Brigadier's SuggestionsBuilder, not the real one: collects suggestions for the input from start on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    /** Text equal to what is typed already is no suggestion. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining()) && !result.contains(new Suggestion(start, text))) {
            result.add(new Suggestion(start, text));
        }
        return this;
    }

    public Suggestions build() {
        result.sort((left, right) -> left.getText().compareToIgnoreCase(right.getText()));
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
