/*
 * Checks, with a player named Steve, that TNT placed on a portal's activation point prompts for
 * removal. The reply /set_confirm_boolean true 0 removes the portal and drops its items; false
 * keeps the portal and gives the TNT back as an item. It also checks that the same spot in another
 * world starts no prompt.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 20: TNT on a portal's activation point asks "Remove Portal?"; Yes removes it, No keeps it. */
class RemovalTest {

    @Test
    void tntOnTheActivationPointRemovesThePortalOnYesAndKeepsItOnNo() {
        try (Game game = Game.fresh()) {
            // Portal 3 faces 90: DHD at 97 64 100, activation point 97 65 100.
            String out = game.run("/create_portal 40 64 40 0 world 1", "/create_portal 100 64 100 90 world 3",
                    "Steve tp 95 64 100", "Steve place 97 65 100 tnt", "Steve /set_confirm_boolean true 0", "look 100 64 100 4");
            // Removal answers carry index 0, unlike the 120 of /delete_portal all.
            assertTrue(out.contains("Remove Portal? Yes | No [Yes: /set_confirm_boolean true 0] [No: /set_confirm_boolean false 0]"), out);
            assertTrue(out.contains("[Steve action bar] Deleted Portal with ID 3"), out);
            assertTrue(out.contains("100 64 100 minecraft:respawn_anchor"), out);
            assertFalse(out.contains("stone_bricks"), out);
            // Four items, the TNT among them, drop at the centre of the activation point: 97 65
            // 100 plus 0.5 on each axis.
            for (String item : new String[] {"ender_pearl", "end_crystal", "prismarine_crystals", "tnt"})
                assertTrue(out.contains("entity item 97.50 65.50 100.50 minecraft:" + item + " x1"), out);
            assertFalse(game.portals().containsKey(3L));

            // TNT at portal 1's activation point in another world is no removal.
            out = game.run("Steve tp 40 64 45 0 world_nether", "Steve place 40 65 43 tnt");
            assertFalse(out.contains("Remove Portal?"), out);

            out = game.run("Steve tp 40 64 45 0 world", "Steve place 40 65 43 tnt", "Steve /set_confirm_boolean false 0", "look 40 65 43 1");
            assertTrue(out.contains("[Steve] [@] Portals [@]: Portal deletion cancelled"), out);
            assertTrue(out.contains("entity item 40.50 65.50 43.50 minecraft:tnt x1"), out);
            // On No the TNT block is taken away and dropped as an item, not left in place.
            assertFalse(out.contains("40 65 43 minecraft:tnt"), out);
            assertEquals("IDLE", game.state(1));
        }
    }
}
