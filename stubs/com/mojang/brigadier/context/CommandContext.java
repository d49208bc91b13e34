// Stand-in for Brigadier.
package com.mojang.brigadier.context;

import java.util.Map;

/**
 * Arguments stay untyped strings here.
 */
public record CommandContext<S>(S getSource, Map<String, String> arguments) {
}
