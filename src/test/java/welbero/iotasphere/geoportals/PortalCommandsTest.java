/*
 * Checks the portal management commands end to end by feeding command lines to a Game, whose run
 * method takes console lines, lines that start with a player name, and host lines such as tick,
 * tp, setblock and look, and returns the text they produced. Each test opens its own Game in
 * try-with-resources, usually builds portals with /create_portal and lets 60 ticks pass. It then
 * checks the output text, or game.portals(), a map from portal id to the reported block position
 * and state. threePortals builds the shared three-portal setup, and states cuts that map down to
 * its states.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Jobs 7, 13, 16, 17, 18, 19, 21 and 22: the portal management commands, run as a user would. */
class PortalCommandsTest {
    /** Portals 1, 2, 3 in the overworld, 100 blocks apart, settled to IDLE. */
    private static Game threePortals() {
        Game game = Game.fresh();
        // Arguments are x y z facing world id; with facing 0 the reported position is three blocks
        // toward +z, so these come back as 0 64 3, 100 64 3 and 200 64 3.
        game.run("/create_portal 0 64 0 0 world 1", "/create_portal 100 64 0 0 world 2", "/create_portal 200 64 0 0 world 3", "tick 60");
        return game;
    }

    private static List<String> states(Game game) {
        // Keeps the word after the last space of each value, so "0 64 3 IDLE" gives IDLE; the
        // lists are compared in portal id order, so the assertions rely on portals() iterating by
        // ascending id.
        return game.portals().values().stream().map(p -> p.substring(p.lastIndexOf(' ') + 1)).toList();
    }

    @Test
    void createPortalAtThePlayerOrAGivenPlaceRefusingATakenIdAndAnUnknownWorld() {
        try (Game game = Game.fresh()) {
            // Of these lines, the repeated id 7 and the world nowhere are refused. The player's
            // own portal takes id 1 at the player's spot, so it reports 100 64 -37. The world
            // given by UID comes last, with five portals already made, so count plus one, 6, is
            // free and taken.
            String out = game.run("Steve tp 100 64 -40", "Steve /create_portal", "/create_portal 10 70 10 90 world_nether 7",
                    "/create_portal 10 70 10 0 world 7", "/create_portal 0 64 0 0 nowhere", "/create_portal 0 70 0 0 world_the_end 4",
                    "/create_portal 0 70 100 0 world_the_end", "/create_portal 0 64 300 0 " + game.host.world("world").getUID(), "tick 60");
            assertTrue(out.contains("A portal already exists with ID: 7"), out);
            assertTrue(out.contains("Failed to locate world: nowhere"), out);
            // Facing 90 puts the DHD three blocks west of the portal, and it stands in the nether.
            // Without an id, the portal after 1, 7 and 4 gets 5: the count plus one, 4, is taken.
            // A world may be named by its id, which in lowercase text is a valid key as well.
            assertEquals(Map.of(1L, "100 64 -37 IDLE", 7L, "7 70 10 IDLE", 4L, "0 70 3 IDLE", 5L, "0 70 103 IDLE", 6L, "0 64 303 IDLE"), game.portals());
            // A look of radius 0 at portal 7's reported spot in the nether finds a respawn anchor
            // there.
            assertTrue(game.run("look 7 70 10 0 world_nether").contains("respawn_anchor"));
        }
    }

    @Test
    void listPortalsShowsTheSendersWorldFirstWithStates() {
        try (Game game = Game.fresh()) {
            game.run("/create_portal 0 64 0 0 world 1", "/create_portal 10 70 10 0 world_nether 2", "/lock_portal 2", "tick 60",
                    "Steve tp 0 70 0 0 world_nether");
            // Steve stands in world_nether, so his list starts with portal 2 there, while the
            // console's list puts portal 1 ahead of 2.
            String player = game.run("Steve /list_portals"), console = game.run("/list_portals");
            // Each entry gives the id, the reported position and, after an arrow, the state; the
            // lock made before ticking shows as LOCKED.
            assertTrue(player.indexOf("Portal 2 ]: 10, 70, 13 \u2192 LOCKED") < player.indexOf("Portal 1 ]: 0, 64, 3 \u2192 IDLE"), player);
            // Replies to a player start with his name in brackets.
            assertTrue(player.startsWith("[Steve]"), player);
            assertTrue(console.indexOf("Portal 1 ]") >= 0 && console.indexOf("Portal 1 ]") < console.indexOf("Portal 2 ]"), console);
        }
    }

    @Test
    void closePortalClosesNamedOrAllOpenPortalsAndReportsTheRest() {
        try (Game game = threePortals()) {
            game.run("/dial_portal 1 2", "tick 60");
            // Dialing 1 to 2 makes 1 the outbound end and 2 the inbound end.
            assertEquals(List.of("OUTBOUND", "INBOUND", "IDLE"), states(game));
            // Portal 1 is open and gets closed, 3 is idle and so fails, and 9 does not exist; each
            // case gets its own line in the reply.
            String out = game.run("/close_portal 1 3 9", "tick 60");
            assertTrue(out.contains("Closed portals with IDs: 1"), out);
            assertTrue(out.contains("Failed to close portals with IDs: 3"), out);
            assertTrue(out.contains("No portals with IDs: 9"), out);
            // Closing 1 also returned its partner 2 to IDLE, though the reply named only 1.
            assertEquals(List.of("IDLE", "IDLE", "IDLE"), states(game));

            game.run("/dial_portal 3 2", "tick 60");
            out = game.run("/close_portal all 3", "tick 60");
            // An extra argument after all refuses the whole command, leaving the connection from 3
            // to 2 open.
            assertTrue(out.contains("Unexpected argument 3"), out);
            assertEquals(List.of("IDLE", "INBOUND", "OUTBOUND"), states(game));
            out = game.run("/close_portal all", "tick 60");
            // The count of 2 takes in both ends of the one connection, 3 and 2.
            assertTrue(out.contains("Closed 2 portals"), out);
            assertEquals(List.of("IDLE", "IDLE", "IDLE"), states(game));

            // Two connections closed at once leave the open-portal timer together.
            out = game.run("/create_portal 300 64 0 0 world 4", "/dial_portal 1 2", "/dial_portal 3 4", "tick 60", "/close_portal 1 3", "tick 60");
            // The double close must not show an exception in the command output.
            assertFalse(out.contains("generated an exception"), out);
            assertEquals(List.of("IDLE", "IDLE", "IDLE", "IDLE"), states(game));
        }
    }

    @Test
    void lockAndUnlockNamedOrAllPortals() {
        try (Game game = threePortals()) {
            String out = game.run("/lock_portal 1 2", "tick 60");
            assertTrue(out.contains("Locked portals with IDs: 1, 2"), out);
            assertEquals(List.of("LOCKED", "LOCKED", "IDLE"), states(game));
            out = game.run("/unlock_portal 1 2 9", "tick 60");
            assertTrue(out.contains("Unlocked portals with IDs: 1, 2"), out);
            // The unknown 9 is reported apart and does not stop 1 and 2 from unlocking.
            assertTrue(out.contains("No portals with IDs: 9"), out);
            assertEquals(List.of("IDLE", "IDLE", "IDLE"), states(game));

            out = game.run("/lock_portal all 2", "tick 60");
            assertTrue(out.contains("Unexpected argument 2"), out);
            assertEquals(List.of("IDLE", "IDLE", "IDLE"), states(game));
            // all covers every portal, so the count is 3.
            assertTrue(game.run("/lock_portal all", "tick 60").contains("Locked 3 portals"));
            assertEquals(List.of("LOCKED", "LOCKED", "LOCKED"), states(game));
            assertTrue(game.run("/unlock_portal all", "tick 60").contains("Unlocked 3 portals"));
            assertEquals(List.of("IDLE", "IDLE", "IDLE"), states(game));
        }
    }

    @Test
    void deletePortalRemovesNamedPortalsOrAllAfterConfirmation() {
        try (Game game = threePortals()) {
            game.run("/create_portal 300 64 0 0 world 4", "/create_portal 400 64 0 0 world 5");
            // update_portal_ids (on by default) renumbers the portals above a deleted one, after
            // the portals named are found.
            game.run("/delete_portal 1 3");
            // Deleting 1 and 3 out of 1 to 5 leaves the portals at x 100, 300 and 400, which move
            // down to ids 1, 2 and 3.
            assertEquals(Map.of(1L, "100 64 3 IDLE", 2L, "300 64 3 IDLE", 3L, "400 64 3 IDLE"), game.portals());
            // The DHD spot of the deleted portal 1, 0 64 3, no longer holds a respawn anchor.
            assertFalse(game.run("look 0 64 3 0").contains("respawn_anchor"));

            // With renumbering off, 2 and 3 go as named; the unknown 9 gets its own line.
            String out = game.run("/update_portal_ids false", "/delete_portal 2 3 9");
            assertTrue(out.contains("Deleted portals with IDs: 2, 3"), out);
            assertTrue(out.contains("No portals with IDs: 9"), out);
            assertEquals(Map.of(1L, "100 64 3 IDLE"), game.portals());

            // Job 22: the Yes/No buttons answer the prompt through /set_confirm_boolean with index 120.
            out = game.run("Steve /delete_portal all", "Steve /set_confirm_boolean false 120");
            // The prompt shows first, then the No answer cancels, so the single portal stays.
            assertTrue(out.contains("Deleted All Portals? Yes | No") && out.contains("Deletion cancelled"), out);
            assertEquals(1, game.portals().size());
            out = game.run("Steve /delete_portal all", "Steve /set_confirm_boolean true 120");
            // Yes deletes every portal, here the one left.
            assertTrue(out.contains("Deleted 1 portals"), out);
            assertTrue(game.portals().isEmpty());
            // The answer was taken: the old Yes button does nothing to a new portal.
            game.run("/create_portal 0 64 0 0 world 5", "Steve /set_confirm_boolean true 120");
            assertEquals(1, game.portals().size());
            // From the console the same command gets back only its usage text.
            assertTrue(game.run("/set_confirm_boolean true 120").contains("[console] set_confirm_boolean <BOOL bool> [INT int]"));
        }
    }

    @Test
    void setPortalIdRenumbersRefusingATakenIdOrUnknownTarget() {
        try (Game game = threePortals()) {
            assertTrue(game.run("/set_portal_id 2 9").contains("Changed portal with ID 2 to ID 9"));
            // The portal at x 100 moves from id 2 to 9, and the other two keep their ids.
            assertEquals(Map.of(1L, "0 64 3 IDLE", 3L, "200 64 3 IDLE", 9L, "100 64 3 IDLE"), game.portals());
            assertTrue(game.run("/set_portal_id 9 1").contains("A portal already exists with ID: 1"));
            assertTrue(game.run("/set_portal_id 5 4").contains("No portal found with ID: 5"));
            // Neither refused change touched the map.
            assertEquals(Map.of(1L, "0 64 3 IDLE", 3L, "200 64 3 IDLE", 9L, "100 64 3 IDLE"), game.portals());
        }
    }

    @Test
    void reloadPortalStructuresAsksThenRebuildsWithinTenSeconds() {
        try (Game game = Game.fresh()) {
            game.run("/create_portal 0 64 0 0 world 1", "tick 60", "setblock 0 65 0 air");
            String out = game.run("Steve /reload_portal_structures", "look 0 65 0 0");
            // The first call only asks, so the block removed at 0 65 0 is not rebuilt yet.
            assertTrue(out.contains("re-enter this command in 10 seconds to confirm"), out);
            assertFalse(out.contains("stone_bricks"), out);
            // A second call 100 ticks later, inside the 10 seconds of 200 ticks at 20 ticks a
            // second, rebuilds the frame.
            out = game.run("tick 100", "Steve /reload_portal_structures", "look 0 65 0 0");
            assertTrue(out.contains("[world world] [@] Portals [@]: All portal structures have been reset"), out);
            assertTrue(out.contains("0 65 0 minecraft:stone_bricks"), out);
            out = game.run("tick 220", "Steve /reload_portal_structures");
            // After a confirmed rebuild, a later call asks again instead of rebuilding at once.
            assertTrue(out.contains("re-enter this command") && !out.contains("have been reset"), out);
        }
    }
}
