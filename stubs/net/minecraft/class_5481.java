// Stand-in for Minecraft's OrderedText (class_5481), not the real interface: one line of text carrying its string.
package net.minecraft;

public record class_5481(String text) {
}
