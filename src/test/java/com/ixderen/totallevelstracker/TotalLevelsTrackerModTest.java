/*
 * Runs the mod end to end through Launcher.main and the stub server on the @TempDir world,
 * checking the printed lines, the saved JSON files and, by reflection, the in-memory total. The
 * save test keeps the server on a second thread behind a pipe, so it can poll for saves between
 * commands.
 */
package com.ixderen.totallevelstracker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.FutureTask;
import java.util.stream.LongStream;

import net.fabricmc.loader.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TotalLevelsTrackerModTest {
    @TempDir
    Path world;

    // Runs the server with the mod; gives its output.
    private List<String> run(InputStream console) throws Exception {
        var printed = new ByteArrayOutputStream();
        System.setIn(console);
        System.setOut(new PrintStream(printed, true));
        Launcher.main(new String[] {world.toString()});
        return printed.toString().lines().toList();
    }

    // Polls for an asynchronous save.
    private boolean saved(String name, long total, int tries) throws Exception {
        Path file = world.resolve("totallevelstracker/" + UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()) + ".json");
        while (tries-- > 0 && !(Files.exists(file) && Files.readString(file).contains("\"totalXp\": " + total))) {
            Thread.sleep(20);
        }
        // The post-decrement leaves tries at -1 only when every check failed; with tries 1, a hit
        // exits the loop at 0.
        return tries >= 0;
    }

    @Test
    void countsPositiveGainsAndReportsThem() throws Exception {
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes());
        // A cut-off file reads as 0; a rejoin keeps the unsaved total.
        Files.writeString(Files.createDirectories(world.resolve("totallevelstracker")).resolve(steve + ".json"), "{\"totalXp\": 1");
        // 100 XP is level 7 because 7²+6·7 = 91 ≤ 100 < 112, where level 8 starts.
        assertEquals(List.of("Total level: 7 (100 lifetime XP)", "Steve's total level: 7 (100 lifetime XP)",
                "Player 'Alex' is not online", "Only a player can check their own total - pass a player name instead"),
                run(new ByteArrayInputStream("join Steve\nxp Steve 100\nleave Steve\njoin Steve\nxp Steve 0\nxp Steve -5\nas Steve totallevels\ntotallevels Steve\ntotallevels Alex\ntotallevels".getBytes())));
        // Uses the loader that Launcher.main made current, since the mod's static state lives in
        // that loader's copy of the class.
        assertEquals(100L, Thread.currentThread().getContextClassLoader().loadClass(TotalLevelsTrackerMod.class.getName())
                .getMethod("getTotal", UUID.class).invoke(null, steve));
    }

    @Test
    void savesOnLeaveAndEvery200TicksAndLoadsAfterRestart() throws Exception {
        var type = new PipedOutputStream();
        var console = new PipedInputStream(type);
        var server = new FutureTask<>(() -> run(console));
        new Thread(server).start();
        // Writes run in order: Alex's comes after any of Steve's.
        type.write("join Steve\njoin Alex 120\nxp Steve 5\ntick 199\nleave Alex\n".getBytes());
        assertTrue(saved("Alex", 120, 250));
        // Steve's 199 ticks fall one short of the 200-tick save.
        assertFalse(saved("Steve", 5, 1));
        type.write("tick 1\njoin Bob 50\n".getBytes());
        assertTrue(saved("Steve", 5, 250));
        type.close();
        server.get();
        // One check is enough because the shutdown save is done once get() returns.
        assertTrue(saved("Bob", 50, 1));
        // The saved total goes on; the XP stat no longer seeds it.
        assertEquals(List.of("Total level: 8 (125 lifetime XP)"), run(new ByteArrayInputStream("join Alex 500\nxp Alex 5\nas Alex totallevels".getBytes())));
    }

    @Test
    void levelCurveEdges() {
        // Each pair straddles a level start on the game's XP curve: 352, 394, 1507 and 1628 begin
        // levels 16, 17, 31 and 32.
        assertArrayEquals(new int[] {0, 16, 16, 17, 31, 31, 32},
                LongStream.of(0, 352, 393, 394, 1507, 1627, 1628).mapToInt(ExperienceLevelMath::levelForTotalXp).toArray());
    }
}
