/*
 * Keeps a lifetime XP total per player id in memory and saves each one as a pretty-printed JSON
 * file named after the id, in a folder under a server-provided path. The server start handler sets
 * that folder and clears the map; a join loads or seeds a total; addXp adds gains and marks the id
 * dirty. Flushes copy the current total and queue the write on one daemon thread, every 200 ticks,
 * on disconnect and on stop. The totallevels command turns a total into a level through
 * ExperienceLevelMath. The folder must be set before load or writeToDisk runs.
 */
package com.ixderen.totallevelstracker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TotalLevelsTrackerMod implements ModInitializer {
    public static final String MOD_ID = "totallevelstracker";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Lifetime XP per player id, kept in memory for the running world. Entries are removed only
     * when a server starts, so a disconnected player's total stays here.
     */
    private static final Map<UUID, Long> TOTALS = new ConcurrentHashMap<>();
    /**
     * Ids whose total changed since their last queued write; flushAll writes only these.
     */
    private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();
    // Single daemon writer thread for disk I/O.
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "total-levels-tracker-io");
        t.setDaemon(true);
        return t;
    });
    private static Path dataDir;

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            dataDir = server.method_27050(class_5218.field_24188).resolve(MOD_ID);
            TOTALS.clear();
        });

        // A player with no saved total yet is seeded from their current XP stat.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            UUID id = player.method_5667();
            // The file may still wait for a queued write of this total.
            long stored = TOTALS.containsKey(id) ? TOTALS.get(id) : load(id);
            // Seeding happens only when the stored total is 0: a new player with no file and a
            // stat of 50 starts at 50, marked dirty so the next flush saves it.
            if (stored == 0 && player.field_7495 > 0) {
                stored = player.field_7495;
                DIRTY.add(id);
            }
            TOTALS.put(id, stored);
        });
        // Writes the total even when it is not dirty; the entry stays in TOTALS.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                flush(handler.method_32311().method_5667()));
        // Flush changed totals every 200 ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // At tick 400, 400 % 200 == 0 triggers a flush; ticks 401 to 599 do not.
            if (server.method_3780() % 200 == 0) {
                flushAll();
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            flushAll();
            shutdownIoExecutor();
        });

        // Without an argument the caller's own total is shown; with one word, that online player's
        // total.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(class_2170.method_9247("totallevels")
                        .executes(ctx -> reportSelf(ctx.getSource()))
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                .executes(ctx -> reportOther(ctx.getSource(), StringArgumentType.getString(ctx, "player"))))));
    }

    public static void addXp(class_3222 player, int amount) {
        UUID id = player.method_5667();
        // Adds atomically and starts at the amount when no entry exists, so 100 plus a gain of 7
        // gives 107.
        long updated = TOTALS.merge(id, (long) amount, Long::sum);
        DIRTY.add(id);
        LOGGER.debug("{} earned {} xp (lifetime total now {})", player.method_7334().name(), amount, updated);
    }

    public static long getTotal(UUID playerId) {
        // Unknown ids read as 0, which maps to level 0.
        return TOTALS.getOrDefault(playerId, 0L);
    }

    private static int reportSelf(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Only a player can check their own total - pass a player name instead"));
            return 0;
        }
        long total = getTotal(player.method_5667());
        // A total of 352 gives floor(sqrt(361) - 3) = 16.
        int level = ExperienceLevelMath.levelForTotalXp(total);
        // Returns 1 on success and 0 when the source is not a player.
        source.method_9226(() -> class_2561.method_43470("Total level: " + level + " (" + total + " lifetime XP)"), false);
        return 1;
    }

    private static int reportOther(class_2168 source, String playerName) {
        // Only online players are found, so their total is already in memory.
        class_3222 target = source.method_9211().method_3760().method_14566(playerName);
        if (target == null) {
            source.method_9213(class_2561.method_43470("Player '" + playerName + "' is not online"));
            return 0;
        }
        long total = getTotal(target.method_5667());
        int level = ExperienceLevelMath.levelForTotalXp(total);
        String name = target.method_7334().name();
        source.method_9226(() -> class_2561.method_43470(name + "'s total level: " + level + " (" + total + " lifetime XP)"), false);
        return 1;
    }

    private static long load(UUID playerId) {
        Path file = dataDir.resolve(playerId + ".json");
        // A missing file, a file that parses to null, or a read or parse error all yield 0, which
        // lets the join handler seed from the stat.
        if (!Files.exists(file)) {
            return 0;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            PlayerData data = GSON.fromJson(reader, PlayerData.class);
            return data != null ? data.totalXp : 0;
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Could not read {} - starting from 0", file, e);
            return 0;
        }
    }

    private static void flush(UUID playerId) {
        // Removing before reading means a gain that lands after this line re-adds the id, so the
        // next flush writes it again.
        DIRTY.remove(playerId);
        Long total = TOTALS.get(playerId);
        if (total == null) {
            return;
        }
        // The queued write uses the value taken here, even if the map changes before it runs.
        long snapshot = total;
        try {
            IO_EXECUTOR.submit(() -> writeToDisk(playerId, snapshot));
        } catch (RejectedExecutionException ignored) {
            // Executor already shut down - fall back to a synchronous write.
            writeToDisk(playerId, snapshot);
        }
    }

    private static void writeToDisk(UUID playerId, long total) {
        try {
            // Created on each write, so the first save also makes the folder.
            Files.createDirectories(dataDir);
            Path file = dataDir.resolve(playerId + ".json");
            // Opening with default options truncates the file, so it holds only the latest total.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(new PlayerData(total), writer);
            }
        } catch (IOException e) {
            LOGGER.error("Could not save lifetime xp for {}", playerId, e);
        }
    }

    private static void flushAll() {
        // Iterates a fixed copy while flush removes entries from DIRTY.
        for (UUID id : List.copyOf(DIRTY)) {
            flush(id);
        }
    }

    private static void shutdownIoExecutor() {
        IO_EXECUTOR.shutdown();
        try {
            // Waits at most 5 seconds for queued writes; flushes that come after shutdown write
            // synchronously.
            if (!IO_EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                LOGGER.warn("Total Levels Tracker I/O executor did not finish saving in time on shutdown");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    // Per-player file layout, serialized by Gson from its fields.
    private static final class PlayerData {
        /**
         * Gson uses the field name as the JSON key, so renaming it changes the file format and
         * breaks reading existing files.
         */
        long totalXp;

        PlayerData(long totalXp) {
            this.totalXp = totalXp;
        }
    }
}
