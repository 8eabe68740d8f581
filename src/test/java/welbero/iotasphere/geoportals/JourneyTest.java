/*
 * Plays portal use end to end through console and player lines: priming with a soul torch,
 * dialling by keypad digits or /dial_portal, entities crossing an open portal, the open and primed
 * timeouts, blocking and the ender dragon lock. Each test starts from Game.fresh and reads states
 * through Game.state, which parses /list_portals. A, B, NEAR and TORCH are shared lines: two
 * portals to dial between, Steve standing near portal 1's DHD, and a torch on its activation
 * point. Most runs end with ticks before a state is read.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

/**
 * Jobs 8, 9, 10, 11, 12, 14 and 15: prime, dial, /dial_portal, travel, timeouts, blocking and the
 * ender lock. Portal 1 is built at 40 64 40 facing 0 (DHD 40 64 43, activation point 40 65 43,
 * opening x 38..42, y 66..70), portal 2 in the nether.
 */
class JourneyTest {
    static final String A = "/create_portal 40 64 40 0 world 1", B = "/create_portal 10 70 10 0 world_nether 2";
    /**
     * NEAR puts Steve two blocks past portal 1's DHD at 40 64 43, and TORCH places on that DHD's
     * activation point, one block above it.
     */
    static final String NEAR = "Steve tp 40 64 45 0 world", TORCH = "Steve place 40 65 43 soul_torch";

    private static Location at(Game game, String player) {
        return game.host.server().getPlayer(player).getLocation();
    }

    @Test
    void aSoulTorchOnTheActivationPointPrimesAPortalFacing90AndRefusals() {
        try (Game game = Game.fresh()) {
            // Facing 90: DHD at 97 64 100, activation point one above it; portal 4 stands at the
            // same place in the nether.
            String out = game.run("/create_portal 100 64 100 90 world 3", "/create_portal 100 64 100 90 world_nether 4", "Steve tp 95 64 100",
                    "Steve place 97 65 100 soul_torch", "Steve place 97 65 100 soul_torch", "tick 40", "look 97 64 100 1",
                    "Steve place 97 65 100 soul_torch");
            // The second torch comes before the ticks and is answered with SWITCHING. Only the
            // third torch, after the ticks, gets already PRIMED.
            assertTrue(out.contains("[Steve action bar] Portal 3 is SWITCHING"), out);
            assertTrue(out.contains("[Steve action bar] Primed"), out);
            assertTrue(out.contains("----=[   DHD   ]=----"), out);
            assertTrue(out.contains("entity armor_stand 97.50 63.50 100.50 \"Portal 3\""), out);
            assertTrue(out.contains("[Steve action bar] Portal 3 is already PRIMED"), out);
            assertEquals("PRIMED", game.state(3));
            // Portal 4 at the same coordinates in the nether stays IDLE, so priming matches the
            // world as well as the position.
            assertEquals("IDLE", game.state(4));

            out = game.run(A, B, "/dial_portal 1 2", "tick 40", NEAR, TORCH);
            // A portal already dialled out refuses priming as ACTIVE.
            assertTrue(out.contains("[Steve action bar] Portal 1 is already ACTIVE"), out);
            out = game.run("/lock_portal 1", "tick 40", TORCH);
            assertTrue(out.contains("[Steve action bar] Portal 1 is LOCKED"), out);
            out = game.run("/unlock_portal 1", "setblock 40 66 40 stone", "tick 80", TORCH);
            // Stone at 40 66 40, the bottom row of the opening, blocks portal 1 within the 80
            // ticks, and a torch then reports BLOCKED.
            assertTrue(out.contains("[Steve action bar] Portal 1 is BLOCKED"), out);
        }
    }

    @Test
    void theKeypadDialsTheTargetAndRefusesSelfUnknownAndLocked() {
        try (Game game = Game.fresh()) {
            String out = game.run(A, B, NEAR, TORCH, "tick 40", "Steve /set_dialed_digit 3", "Steve /set_dialed_digit 11",
                    "Steve /set_dialed_digit 2", "tick 5", "Steve /set_dialed_digit 12", "tick 40");
            // After 3, 11 and 2 the target shows 2, and 12 then opens the link, leaving 1 OUTBOUND
            // and 2 INBOUND.
            assertTrue(out.contains("[Steve action bar] Target Portal ID: 2"), out);
            assertEquals("OUTBOUND", game.state(1));
            assertEquals("INBOUND", game.state(2));

            // Digit 10 on a freshly primed keypad returns the portal to IDLE.
            game.run("/close_portal all", "tick 40", TORCH, "tick 40", "Steve /set_dialed_digit 10", "tick 40");
            assertEquals("IDLE", game.state(1));

            out = game.run(TORCH, "tick 40", "Steve /set_dialed_digit 1", "Steve /set_dialed_digit 12", "tick 40",
                    TORCH, "tick 40", "Steve /set_dialed_digit 9", "Steve /set_dialed_digit 12", "tick 40",
                    "/lock_portal 2", TORCH, "tick 40", "Steve /set_dialed_digit 2", "Steve /set_dialed_digit 12", "tick 40");
            // Dialling its own id 1, the unknown 9 and the locked 2 are each refused, and the
            // portal ends IDLE.
            assertTrue(out.contains("[Steve action bar] Cannot dial self"), out);
            assertTrue(out.contains("[Steve action bar] No portal with ID: 9"), out);
            assertTrue(out.contains("[Steve action bar] Target portal is LOCKED"), out);
            assertEquals("IDLE", game.state(1));
        }
    }

    @Test
    void dialPortalConnectsFromConsoleAndPlayerAndRefusesALockedTarget() {
        try (Game game = Game.fresh()) {
            String out = game.run(A, B, "/dial_portal 1 2", "tick 40");
            // Console and player get the same connect message, each under their own name.
            assertTrue(out.contains("[console] [@] Portals [@]: Connected portal with ID 1 to portal with ID 2"), out);
            assertEquals("OUTBOUND", game.state(1));
            assertEquals("INBOUND", game.state(2));

            out = game.run("/close_portal all", "tick 40", "Steve /dial_portal 2 1", "tick 40");
            assertTrue(out.contains("[Steve] [@] Portals [@]: Connected portal with ID 2 to portal with ID 1"), out);
            assertEquals("OUTBOUND", game.state(2));

            out = game.run("/close_portal all", "/lock_portal 2", "tick 40", "/dial_portal 1 2", "Steve /dial_portal 1 2", "tick 40");
            // Against a locked target the console gets a failure line, while a player gets the
            // reason in the action bar.
            assertTrue(out.contains("[console] [@] Portals [@]: Failed to connect portal with ID 1 to portal with ID 2"), out);
            assertTrue(out.contains("[Steve action bar] Target portal is LOCKED"), out);
            assertEquals("IDLE", game.state(1));

            // An open source or target is closed at once for the new link, which gets its whole
            // open_timeout (200).
            game.run("/unlock_portal 2", "/create_portal 100 64 100 0 world 3", "/create_portal 200 64 100 0 world 4", "tick 40",
                    "/dial_portal 1 2", "tick 180", "/dial_portal 1 3", "tick 40");
            // Worked: the first link had run 180 of its 200 ticks when 1 was redialled to 3. Forty
            // ticks later, 220 on the old timer, 1 is still OUTBOUND, and 2 is IDLE again.
            assertEquals(List.of("OUTBOUND", "IDLE", "INBOUND"), List.of(game.state(1), game.state(2), game.state(3)));
            game.run("/dial_portal 4 3", "tick 40");
            // Dialling 4 to 3 takes 3 from its link with 1, so 1 closes and 3 is INBOUND from 4.
            assertEquals(List.of("IDLE", "INBOUND", "OUTBOUND"), List.of(game.state(1), game.state(3), game.state(4)));
            // A locked source stays locked; a primed one stops its keypad.
            game.run("/lock_portal 4", "tick 40", "/dial_portal 4 2", "tick 40");
            assertEquals("LOCKED", game.state(4));
            out = game.run(NEAR, TORCH, "tick 40", "/dial_portal 1 2", "tick 20");
            // Only the text after the connect message is searched, so keypad prompts from before
            // the dial do not count.
            assertFalse(out.substring(out.indexOf("Connected portal with ID 1")).contains("Target Portal ID"), out);
        }
    }

    @Test
    void entitiesInTheOutboundOpeningTravelAndTheInboundSideVaporizesUnlessDuplex() {
        try (Game game = Game.fresh()) {
            // Portal 2 faces 90: its opening lies in the plane x = 10, its horizon at 10.5 74 10.5.
            game.run(A, "/create_portal 10 70 10 90 world_nether 2", "/dial_portal 1 2", "tick 20",
                    "Steve tp 40.5 67 40.5", "summon pig 41.5 67 40.5", "tick 2");
            // Steve entered at 40.5 67 40.5, inside portal 1's opening, and lands in the nether at
            // 10.5 73 10.5 with yaw 270, while portal 2 faces 90.
            Location steve = at(game, "Steve");
            assertEquals("world_nether", steve.getWorld().getName());
            assertEquals(10.5, steve.getX(), 1e-9);
            assertEquals(73, steve.getY(), 1e-9);
            assertEquals(10.5, steve.getZ(), 1e-9);
            assertEquals(270f, steve.getYaw(), 1e-3);
            String out = game.run("look 10 73 10 1 world_nether");
            // The pig entered a block to Steve's side yet lands on the same spot.
            assertTrue(out.contains("entity pig 10.50 73.00 10.50"), out);

            out = game.run("Alex tp 10.5 73 11.5 0 world_nether", "Crea gamemode creative", "Crea tp 10.5 73 9.5 0 world_nether", "tick 2");
            // On the inbound side Alex, in survival, is vaporized and respawns in the overworld.
            // Crea, in creative, stays in the nether untouched.
            assertTrue(out.contains("Alex was vaporized by inbound connection"), out);
            assertEquals("world", at(game, "Alex").getWorld().getName()); // respawned
            assertFalse(out.contains("Crea was vaporized"), out);
            assertEquals("world_nether", at(game, "Crea").getWorld().getName());

            game.run("/allow_duplex true", "Bob tp 10.5 73 10.5 0 world_nether", "tick 2");
            Location bob = at(game, "Bob");
            // With duplex allowed, Bob stepping into the inbound side is sent back to portal 1 at
            // x 40.5, yaw 180.
            assertEquals("world", bob.getWorld().getName());
            assertEquals(40.5, bob.getX(), 1e-9);
            assertEquals(180f, bob.getYaw(), 1e-3);
        }
    }

    @Test
    void openAndPrimedPortalsTimeOut() {
        try (Game game = Game.fresh()) {
            game.run(A, B, "/create_portal 100 64 100 0 world 3", "/create_portal 200 64 100 0 world 4",
                    "/dial_portal 1 2", "/dial_portal 3 4", "tick 196");
            // At 196 ticks the 200-tick open timeout has not run out. After 8 more ticks, 204 in
            // all, both source portals are SWITCHING.
            assertEquals("OUTBOUND", game.state(1));
            String out = game.run("tick 8");
            assertEquals("SWITCHING", game.state(1));
            assertEquals("SWITCHING", game.state(3));
            assertFalse(out.contains("generated an exception"), out);

            // A transit restarts the timer at open_timeout_percent (50) of open_timeout (200).
            game.run("tick 60", "/dial_portal 1 2", "tick 20", "Steve tp 40.5 67 40.5", "tick 1",
                    "Steve tp 10.5 64 30.5 0 world_nether", "tick 96");
            // Worked: Steve crosses in the tick after the 20, which restarts the timer at 100,
            // that is 50% of 200. The 96 ticks that follow stay under 100, and 8 more pass it.
            assertEquals("OUTBOUND", game.state(1));
            game.run("tick 8");
            assertEquals("SWITCHING", game.state(1));

            out = game.run("tick 60", "/primed_timeout 100", NEAR, TORCH, "tick 40", "tick 80", "tick 40");
            // With primed_timeout 100, the 160 ticks after the torch run past it, and the primer
            // is told.
            assertTrue(out.contains("[Steve action bar] Portal timed out"), out);
            // The idled portal released its keypad.
            out = game.run("tick 20");
            assertFalse(out.contains("Target Portal ID"), out);
            assertEquals("IDLE", game.state(1));

            out = game.run(TORCH, "tick 40", "Steve tp 40 64 70", "tick 6");
            // Standing 27 blocks from the DHD, or at the same coordinates in another world, ends
            // the priming with Out of range.
            assertTrue(out.contains("[Steve action bar] Out of range"), out);
            out = game.run("tick 40", NEAR, TORCH, "tick 40", "Steve tp 40 64 45 0 world_nether", "tick 6");
            assertTrue(out.contains("[Steve action bar] Out of range"), out);
            game.run("tick 40", NEAR, TORCH, "tick 40");
            assertEquals("PRIMED", game.state(1));
            game.run("quit Steve", "tick 40");
            // When the primer quits, the primed portal returns to IDLE.
            assertEquals("IDLE", game.state(1));
        }
    }

    @Test
    void aSecondKeypadStopsTheFirstAndOutlivesItsPortal() {
        try (Game game = Game.fresh()) {
            // Portal 3 faces portal 1 across 51 blocks, so their DHDs are 45 apart and Steve, in
            // between, stays in range of both.
            game.run(A, B, "/create_portal 40 64 91 180 world 3", "/primed_timeout 300", "Steve tp 40 64 65 0 world", TORCH, "tick 150",
                    "Steve place 40 65 88 soul_torch", "tick 40");
            // Portal 3 was primed 150 ticks after portal 1, and Steve is in range of both DHDs.
            assertEquals(List.of("PRIMED", "PRIMED"), List.of(game.state(1), game.state(3)));
            String out = game.run("tick 20");
            assertEquals(4, out.split("Target Portal ID", -1).length - 1, out);
            game.run("tick 160");
            // Worked with primed_timeout 300: portal 1 has now been primed for 150+40+20+160 = 370
            // ticks and is IDLE. Portal 3, primed 150 ticks later, is at 220 and still PRIMED.
            assertEquals(List.of("IDLE", "PRIMED"), List.of(game.state(1), game.state(3)));
            game.run("Steve /set_dialed_digit 2", "Steve /set_dialed_digit 12", "tick 40");
            // The digits Steve sends now reach portal 3's keypad, which dials 2.
            assertEquals(List.of("OUTBOUND", "INBOUND"), List.of(game.state(3), game.state(2)));
        }
    }

    @Test
    void aPortalPrimedAgainGetsTheWholePrimedTimeout() {
        try (Game game = Game.fresh()) {
            // Primed for most of primed_timeout, then quit with the keypad's Q.
            game.run(A, "/primed_timeout 100", NEAR, TORCH, "tick 90", "Steve /set_dialed_digit 10", "tick 40");
            assertEquals("IDLE", game.state(1));
            String out = game.run(TORCH, "tick 60");
            assertFalse(out.contains("Portal timed out"), out);
            // With primed_timeout 100, the old 90 ticks plus these 60 would pass it, so staying
            // PRIMED shows the new priming started a fresh timer.
            assertEquals("PRIMED", game.state(1));
        }
    }

    @Test
    void aBlockInTheOpeningBlocksThePortalUntilCleared() {
        try (Game game = Game.fresh()) {
            game.run(A, B, "/dial_portal 1 2", "tick 20", "Steve place 41 66 40 cobblestone", "tick 40");
            assertEquals("BLOCKED", game.state(1));
            // Blocking portal 1 also drops its link, so portal 2 goes back to IDLE.
            assertEquals("IDLE", game.state(2));
            game.run("setblock 41 66 40 air", "tick 40");
            assertEquals("IDLE", game.state(1));
            // Locked in the tick it is blocked, before the blocked animation ever ran
            game.run("setblock 40 67 40 stone");
            // Advances one tick at a time, at most 40, until portal 1 first lists as BLOCKED, so
            // the lock lands in that same tick.
            for (int i = 0; i < 40 && !"BLOCKED".equals(game.state(1)); i++) game.run("tick 1");
            String out = game.run("/lock_portal 1", "tick 40");
            assertFalse(out.contains("generated an exception"), out);
            assertEquals("LOCKED", game.state(1));
        }
    }

    @Test
    void aLivingEnderDragonLocksTheEndPortalsAcrossAReload() {
        try (Game game = Game.fresh()) {
            String out = game.run("/create_portal 0 70 30 0 world_the_end 5", A, "summon ender_dragon 0 80 0 world_the_end", "tick 40");
            Matcher dragon = Pattern.compile("summoned ender_dragon (\\S+)").matcher(out);
            assertTrue(dragon.find(), out);
            // A living dragon in world_the_end locks only the portal in that world, and overworld
            // portal 1 stays IDLE.
            assertEquals("LOCKED", game.state(5));
            assertEquals("IDLE", game.state(1));
            // After the reload the portal comes back locked; only enderlocked.dat makes the loop unlock it.
            game.run("reload", "tick 40");
            assertEquals("LOCKED", game.state(5));
            // The dragon is killed by the id its summon line printed, and the end portal unlocks
            // within 60 ticks.
            game.run("kill " + dragon.group(1), "tick 60");
            assertEquals("IDLE", game.state(5));
        }
    }
}
