// Stand-in for Brigadier's ParseResults, not the real one: how far a command line parsed and why it stopped.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public record ParseResults<S>(String input, S source, CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
}
