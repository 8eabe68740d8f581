/*
 * Checks that portals and config survive both a reload command inside one Game and a new Game
 * started on the saved files. The first test records portals() and the block lines around 40 66 40
 * in all three worlds, then compares them after each restart. The second writes config.txt by
 * hand, including a malformed line, and checks how that file is read, saved and read again.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Jobs 2 and 29: portals and world mappings survive a reload and a new start. */
class RestartTest {
    private static final Path CONFIG = Game.FILES.resolve("config.txt");

    /** The blocks around 40 66 40 in the three worlds. */
    private static String blocks(Game game) {
        String out = game.run("look 40 66 40 6 world", "look 40 66 40 6 world_nether", "look 40 66 40 6 world_the_end");
        // Entity lines are dropped, so only blocks are compared.
        return Arrays.stream(out.split("\n")).filter(l -> !l.startsWith("entity")).collect(Collectors.joining("\n"));
    }

    @Test
    void portalsComeBackWithIdFacingStructureAndLock() {
        Map<Long, String> portals;
        String blocks;
        try (Game game = Game.fresh()) {
            // All three portals share 40 64 40; facings 0, 90 and 270 put their reported spots
            // three blocks toward +z, -x and +x.
            game.run("/create_portal 40 64 40 0 world 1", "/create_portal 40 64 40 90 world_nether 2",
                    "/create_portal 40 64 40 270 world_the_end 3", "/lock_portal 2", "tick 40");
            portals = game.portals();
            blocks = blocks(game);
            assertEquals(Map.of(1L, "40 64 43 IDLE", 2L, "37 64 40 LOCKED", 3L, "43 64 40 IDLE"), portals);
            // Both brick kinds at the same coordinates are found because the look covers all three
            // worlds.
            assertTrue(blocks.contains("40 65 40 minecraft:polished_blackstone_bricks") && blocks.contains("40 65 40 minecraft:stone_bricks"), blocks);
            game.run("reload", "tick 40");
            assertEquals(portals, game.portals());
            assertEquals(blocks, blocks(game));
        }
        // new Game() is started on what the previous Game left behind, and 40 ticks pass before
        // the checks.
        try (Game game = new Game()) {
            game.run("tick 40");
            assertEquals(portals, game.portals());
            assertEquals(blocks, blocks(game));
            // With update_portal_ids on, each delete of id 1 moves the others down, so three
            // deletes of id 1 remove all three portals.
            game.run("/delete_portal 1", "/delete_portal 1", "/delete_portal 1");
        }
        // Deleting every portal is saved too.
        try (Game game = new Game()) {
            assertTrue(game.portals().isEmpty());
        }
    }

    @Test
    void worldMappingSurvivesSaveAndReloadAndAMalformedLineIsSkipped() throws Exception {
        // A fresh Game is made and closed first, and then its config is overwritten before the
        // next Game starts.
        Game.fresh().close();
        Files.writeString(CONFIG, "open_timeout=300\nworld_nether=overworld\nno pair here\n");
        try (Game game = new Game()) {
            // The bad line is reported in game.started, and reading goes on past it.
            assertTrue(game.started.contains("Malformed config pair: \"no pair here\""), game.started);
            String out = game.run("/portals2.0 config save", "reload", "/open_timeout");
            // world_nether is not reported as an unknown key, and open_timeout=300 came through
            // the save and reload.
            assertFalse(out.contains("Unrecognized configuration key"), out);
            assertTrue(out.contains("OpenTimeout is: 300"), out);
            // After saving, the mapping line is still written, on a line after the first.
            assertTrue(Files.readString(CONFIG).contains("\nworld_nether=overworld"), Files.readString(CONFIG));
        }
    }
}
