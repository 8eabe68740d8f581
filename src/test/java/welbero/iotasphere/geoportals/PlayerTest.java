/*
 * Acts as players through console lines to check the Portal egg, its crafting, the bounding box
 * preview, join and quit handling, and tab completion. particles reads the count from the last
 * tick line printed, so a run of ticks is judged by its final tick only. lightPurplePortalEggIn
 * finds the egg in a world by its item's light purple display name. EGG is how a look line prints
 * the egg item, on the ground or in a drop.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Item;
import org.junit.jupiter.api.Test;

/** Jobs 3-6, 30 and 31: the Portal egg, the preview, join / quit and tab completion, as a player. */
class PlayerTest {
    private static final String EGG = "minecraft:shulker_spawn_egg x1 \"Portal\"";
    /**
     * Matches each tick's report line; group 1 is its particle count.
     */
    private static final Pattern TICKED = Pattern.compile("ticked \\d+ \\(tick \\d+\\): (\\d+) particles");

    /** Particles the last `tick` line of the output counted. */
    private static long particles(String out) {
        Matcher m = TICKED.matcher(out);
        // -1 marks that no tick line was found, which the assert turns into a failure that shows
        // the output; otherwise the last match wins.
        long n = -1;
        while (m.find()) n = Long.parseLong(m.group(1));
        assertTrue(n >= 0, out);
        return n;
    }

    private static boolean lightPurplePortalEggIn(Game game, String world) {
        // Items with no meta or no display name are skipped before the color is read.
        return game.host.world(world).getEntitiesByClass(Item.class).stream().anyMatch(i -> i.getItemStack().getItemMeta() != null
                && i.getItemStack().getItemMeta().displayName() != null
                && i.getItemStack().getItemMeta().displayName().color() == NamedTextColor.LIGHT_PURPLE);
    }

    @Test
    void giveSpawnEggDropsThePortalEggAtThePlayerOnly() {
        try (Game game = Game.fresh()) {
            // From the console the command prints nothing.
            assertTrue(game.run("/give_spawn_egg").isBlank());
            String out = game.run("Steve tp 5 64 5", "Steve /give_spawn_egg", "look 5 64 5 1");
            assertTrue(out.contains("[Steve] [@] Portals [@]: Given x1 Portal spawn egg"), out);
            assertTrue(out.contains("entity item 5.00 64.90 5.00 " + EGG), out);
            assertTrue(lightPurplePortalEggIn(game, "world"));
        }
    }

    @Test
    void craftingOnARespawnAnchorNeedsEveryIngredient() {
        try (Game game = Game.fresh()) {
            game.run("setblock 10 63 10 respawn_anchor", "Steve tp 10.5 63 9.5 0");
            String out = game.run("Steve hold end_crystal", "Steve drop", "Steve hold prismarine_crystals", "Steve drop",
                    "Steve hold ender_pearl", "Steve drop", "tick 10", "look 10 64 10 1");
            // Crystal, prismarine and pearl without the diamond leave the anchor standing and make
            // no egg.
            assertTrue(out.contains("10 63 10 minecraft:respawn_anchor") && out.contains("minecraft:end_crystal x1") && !out.contains(EGG), out);
            out = game.run("Steve hold diamond", "Steve drop", "tick 10", "look 10 64 10 1");
            // With the diamond, the anchor block is gone and the egg lies there.
            assertTrue(out.contains("within 1 in world: 0 blocks, 2 entities") && out.contains(EGG), out);
            assertTrue(lightPurplePortalEggIn(game, "world"));
        }
    }

    @Test
    void eggBuildsAPortalFacingThePlayerAndComesBackWhenPlacingFails() {
        try (Game game = Game.fresh()) {
            String out = game.run("Steve /give_spawn_egg", "Steve pickup", "Steve tp 40 64 30 90", "Steve use 40 63 40", "Steve drop");
            // The egg was used up, so the drop finds nothing.
            assertTrue(out.contains("Spawned portal at 40.00, 64.00, 40.00") && out.contains("Steve has nothing to drop"), out);
            assertEquals("37 64 40 IDLE", game.portals().get(1L)); // yaw 90: the DHD three blocks to -x
            out = game.run("Steve /give_spawn_egg", "Steve pickup", "Steve tp 60 64 60 180", "Steve use 60 63 60", "look 60 65 60 1");
            // A second portal about 28 blocks from the first is refused, and the egg is seen at
            // the spot.
            assertTrue(out.contains("Cannot place a portal within 50 blocks of another portal") && out.contains(EGG), out);
            // creative: yaw -100 snaps to 270 and the egg stays in hand
            out = game.run("Steve pickup", "Steve gamemode creative", "Steve tp 200 64 200 -100", "Steve use 200 63 200", "Steve drop");
            assertTrue(out.contains("Steve dropped " + EGG), out);
            // Facing 270 puts the DHD three blocks to +x, at 203.
            assertEquals("203 64 200 IDLE", game.portals().get(2L));
            // The refused attempt created no portal.
            assertEquals(2, game.portals().size());
        }
    }

    @Test
    void previewFollowsTheEggInHandAndOnTheGround() {
        try (Game game = Game.fresh()) {
            game.run("join Steve op", "Steve hold stone", "Steve slot 1", "Steve /give_spawn_egg", "Steve pickup");
            assertTrue(particles(game.run("tick 10")) > 0);
            // put away through an empty slot and back, then away to the stone
            game.run("Steve slot 2", "Steve slot 1", "Steve slot 0", "tick 1");
            // Ending on slot 0, the stone, stops the preview.
            assertEquals(0, particles(game.run("tick 10")));
            game.run("Steve slot 1", "Steve drop", "Steve slot 0", "tick 1");
            // A dropped egg keeps drawing the box while the hand holds stone.
            assertTrue(particles(game.run("tick 10")) > 0, "the dropped egg shows the box");
            game.run("/show_spawn_egg_bounding_box false", "Steve slot 1", "Steve pickup", "tick 1");
            // With the option off, nothing is drawn even with the egg back in hand.
            assertEquals(0, particles(game.run("tick 10")));
            // an egg swapped in the hand for another item stops drawing at once
            game.run("/show_spawn_egg_bounding_box true", "Steve slot 0", "Steve slot 1");
            assertTrue(particles(game.run("tick 10")) > 0);
            game.run("Steve hold stone");
            assertEquals(0, particles(game.run("tick 10")));
        }
    }

    @Test
    void joinGreetsTheFirstOpWarnsManagersShowsThePreviewAndQuitIdlesOnlyThePrimersPortals() {
        try (Game game = Game.fresh()) {
            String out = game.run("datapack file/portals", "join Alex", "join Steve op", "join Bob op");
            // Of the two ops, only Steve, the first to join, gets the greeting, and it appears
            // exactly once.
            assertEquals(1, out.split("Portals v2.1.2, Please report", -1).length - 1, out);
            // Bob, the later op, still gets the datapack warning, and Alex without op gets no
            // message.
            assertTrue(out.contains("[Steve] [@] Portals [@]: Portals v2.1.2") && out.contains("[Bob] [@] Portals [@]: [WARNING] - The Portals 2.0 datapack"), out);
            assertFalse(out.contains("[Alex]"), out);

            // Alex leaves holding the egg and comes back with it
            game.run("Alex /give_spawn_egg", "Alex pickup", "quit Alex", "tick 10");
            // While its holder is away the egg draws nothing, and drawing resumes once Alex
            // rejoins holding it.
            assertEquals(0, particles(game.run("tick 10")));
            game.run("join Alex");
            assertTrue(particles(game.run("tick 10")) > 0);

            game.run("/create_portal 40 64 40 0 world 1", "/create_portal 200 64 40 0 world 2", "Alex tp 40 64 46", "Bob tp 200 64 46",
                    "Alex place 40 65 43 soul_torch", "Bob place 200 65 43 soul_torch", "tick 20");
            assertEquals("PRIMED", game.state(1));
            game.run("quit Alex", "tick 30");
            // Alex's quit idles only the portal Alex primed, and Bob's portal 2 stays PRIMED.
            assertEquals("IDLE", game.state(1));
            assertEquals("PRIMED", game.state(2));
        }
    }

    @Test
    void tabCompletesIdsChoicesCoordinatesWorldsAndSubcommands() {
        try (Game game = Game.fresh()) {
            // Each expected completion is matched with its trailing newline, so a list with an
            // extra option after it fails. Steve, standing at x 12, is offered 12 first for
            // create_portal.
            String out = game.run("/create_portal 40 64 40 0 world 1", "/create_portal 40 64 40 0 world_nether 2", "Steve tp 12 64 -7",
                    "Steve tab /lock_portal ", "Steve tab /allow_duplex ", "Steve tab /show_spawn_egg_bounding_box t", "Steve tab /create_portal ",
                    "Steve tab /create_portal ~ ~ ~ 0 ", "Steve tab /portals2.0 ", "Steve tab /portals2.0 config ", "Steve tab /portals2.0 config");
            // After a space the next option is completed; a word with no space after it is kept.
            for (String line : new String[] {"1 2 all", "default false true", "true", "12 ^ ~",
                    "minecraft:overworld minecraft:the_end minecraft:the_nether ~", "config convert uninstall version", "defaults load save",
                    "config defaults load save"})
                assertTrue(out.contains("[Steve tab] " + line + "\n"), line + "\n" + out);
        }
    }
}
