// Stand-in for the game's player list.
package net.minecraft;

import java.util.Map;

public record class_3324(Map<String, class_3222> players) {
    public class_3222 method_14566(String name) { return players.get(name); }
}
