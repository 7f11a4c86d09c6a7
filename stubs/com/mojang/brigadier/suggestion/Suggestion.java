// Stand-in for Brigadier's Suggestion, not the real one: the text that replaces the input from start on.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() {
        return text;
    }
}
