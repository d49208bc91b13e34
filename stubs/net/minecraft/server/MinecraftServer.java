// Stand-in for the game's dedicated server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.*;

public class MinecraftServer {
    private final Map<String, class_3222> online = new HashMap<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>("", false);
    private Path world;
    private int ticks;

    public static void main(String[] args) throws IOException {
        var server = new MinecraftServer();
        server.world = Path.of(args.length > 0 ? args[0] : "world");
        CommandRegistrationCallback.EVENT.forEach(l -> l.register(server.dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTING.forEach(l -> l.accept(server));
        var console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.run(line, line.split(" "));
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.forEach(l -> l.accept(server));
    }

    private void run(String line, String[] words) {
        class_3222 player = online.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join" -> {
                var joined = new class_3222(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]));
                joined.field_7495 = words.length > 2 ? Integer.parseInt(words[2]) : 0;
                online.put(words[1], joined);
                ServerPlayConnectionEvents.JOIN.forEach(l -> l.onPlayReady(new class_3244(joined), null, this));
            }
            case "leave" -> {
                ServerPlayConnectionEvents.DISCONNECT.forEach(l -> l.accept(new class_3244(player), this));
                online.remove(words[1]);
            }
            case "xp" -> player.method_7255(Integer.parseInt(words[2]));
            case "tick" -> {
                // Ticks advance only through this command, whereas the game's server ticks by
                // itself, about twenty times a second.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    ticks++;
                    ServerTickEvents.END_SERVER_TICK.forEach(l -> l.accept(this));
                }
            }
            case "as" -> dispatcher.execute(line.split(" ", 3)[2], new class_2168(player, this));
            default -> dispatcher.execute(line, new class_2168(null, this));
        }
    }

    public Path method_27050(class_5218 savePath) { return world.resolve(savePath.path()); }
    public int method_3780() { return ticks; }
    public class_3324 method_3760() { return new class_3324(online); }
}
