/*
 * Drives the plug-in's admin commands through console lines and checks the printed text, the
 * config file on disk, the listed portals and the scoreboard and enabled state. Each test opens
 * its Game with Game.fresh, so no file from an earlier test is read, and try-with-resources closes
 * it. Tests read and edit CONFIG directly. uuid pulls a summoned marker's id out of the output so
 * later score lines can address that marker.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs 24-28: the /portals2.0 menu, version, config, uninstall and convert, and the autosave. */
class AdminTest {
    private static final Path CONFIG = Game.FILES.resolve("config.txt");

    /**
     * Takes the first marker id the summon line printed, which must be exactly 36 hex digits or
     * dashes. If nothing matches, the test fails with the whole output as its message.
     */
    private static String uuid(String out) {
        Matcher m = Pattern.compile("summoned marker ([-0-9a-f]{36})").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /**
     * An op toggles the setting through the menu and sees the box redrawn checked. Alex, with no
     * op, gets the menu, but his false answer leaves the value true.
     */
    @Test
    void menuToggleNeedsConfigManage() {
        try (Game game = Game.fresh()) {
            String out = game.run("join Steve op", "Steve /portals2.0");
            assertTrue(out.contains("Portals Config") && out.contains("KeepOldPortalFrames:         \u2610"), out);
            out = game.run("Steve /set_confirm_boolean true 100");
            assertTrue(out.contains("KeepOldPortalFrames:         \u2611"), out);
            assertTrue(game.run("/keep_old_portal_frames").contains("KeepOldPortalFrames is: true"));

            out = game.run("Alex /portals2.0", "Alex /set_confirm_boolean false 100");
            // Splitting with limit -1 keeps a trailing empty piece, so the piece count minus one
            // is the number of matches even when the text ends with one: "a Portals Config" gives
            // two pieces, one match. One match means the refused answer did not redraw the menu.
            assertEquals(1, out.split("Portals Config", -1).length - 1, out);
            assertTrue(game.run("/keep_old_portal_frames").contains("KeepOldPortalFrames is: true"));
        }
    }

    @Test
    void versionAndConfigSaveLoadDefaults() throws Exception {
        try (Game game = Game.fresh()) {
            assertTrue(game.run("/portals2.0 version").contains("Portals version 2.1.2"));
            assertTrue(game.run("/open_timeout 400", "/portals2.0 config save").contains("Saved configuration"));
            assertTrue(Files.readString(CONFIG).contains("open_timeout=400"));
            // The file is edited behind the plug-in's back, so the next load can only show 500 if
            // it reads the disk.
            Files.writeString(CONFIG, Files.readString(CONFIG).replace("open_timeout=400", "open_timeout=500"));
            assertTrue(game.run("/portals2.0 config load", "/open_timeout").contains("OpenTimeout is: 500"));
            String out = game.run("/portals2.0 config defaults", "/open_timeout");
            assertTrue(out.contains("Saved and loaded default configuration") && out.contains("OpenTimeout is: 200"), out);
            assertTrue(Files.readString(CONFIG).contains("open_timeout=200"));
            // Only a config manager may save, load or reset, and only to a listed action.
            out = game.run("/open_timeout 300", "join Alex", "Alex /portals2.0 config defaults", "/portals2.0 config foo", "/open_timeout");
            // Alex's reset is refused and the unknown action fails the argument check, so the 300
            // set just before survives both.
            assertTrue(out.contains("[Alex] [@] Portals [@]: Missing permissions \"portals.config_manage\"")
                    && out.contains("Argument 1 must be one of 5 choices") && out.contains("OpenTimeout is: 300"), out);
        }
    }

    @Test
    void uninstallNoKeepsYesByAManagerDespawnsAndDisables() {
        try (Game game = Game.fresh()) {
            game.run("join Steve op", "/create_portal 40 64 40 0 world 1");
            // One answer reaches each prompt waiting, though the first one removes itself.
            String out = game.run("Steve /delete_portal all", "Steve /portals2.0 uninstall", "Steve /set_confirm_boolean false");
            assertTrue(out.contains("Deletion cancelled") && out.contains("Uninstall cancelled"), out);
            out = game.run("Steve /portals2.0 uninstall", "Steve /set_confirm_boolean false 10",
                    "Alex /portals2.0 uninstall", "Alex /set_confirm_boolean true 10", "look 40 65 40 0");
            // Steve's false cancels, Alex without portal management is refused, and the frame
            // block at 40 65 40 still stands.
            assertTrue(out.contains("Uninstall Portals 2.0 plugin?") && out.contains("Uninstall cancelled")
                    && out.contains("Missing permissions \"portals.portal_manage\"") && out.contains("40 65 40 minecraft:stone_bricks"), out);
            out = game.run("Steve /portals2.0 uninstall", "Steve /set_confirm_boolean true 10", "look 40 66 40 5");
            // Once Steve confirms, the plug-in disables itself and the portal's blocks around 40
            // 66 40 are gone.
            assertTrue(out.contains("Portals 2.0 plugin DISABLED") && out.contains("within 5 in world: 0 blocks"), out);
            assertFalse(game.host.plugin().isEnabled());
        }
    }

    /**
     * The markers carry pt.portalid scores 4 and 7, and b also carries pt.portalstate 5. The
     * datapack enabled before the reload produces the warning that the conversion later removes.
     */
    @Test
    void convertTurnsOldMarkersIntoPortalsAndRemovesTheDatapackLeftovers() {
        try (Game game = Game.fresh()) {
            String a = uuid(game.run("summon marker 100 70 100 world 0 portalcore util"));
            String b = uuid(game.run("summon marker 300 70 300 world_nether 90 portalcore util"));
            String out = game.run("datapack file/portals", "score pt.portalid " + a + " 4", "score pt.portalid " + b + " 7",
                    "score pt.portalstate " + b + " 5", "reload");
            assertTrue(out.contains("CRITICAL_WARN - The Portals 2.0 datapack is enabled"), out);
            out = game.run("join Steve op", "Steve /portals2.0 convert", "Steve /set_confirm_boolean true 11", "tick 40",
                    "look 100 70 100 1", "look 300 70 300 1 world_nether");
            assertTrue(out.contains("Converted 2 portals") && out.contains("within 1 in world: 0 blocks, 0 entities")
                    && out.contains("within 1 in world_nether: 0 blocks, 0 entities"), out);
            // 6 down, 11 ahead of the marker, turned by its yaw; the portal faces back at it
            assertEquals(Map.of(4L, "100 64 108 IDLE", 7L, "292 64 300 LOCKED"), game.portals());
            assertNull(game.host.server().getScoreboardManager().getMainScoreboard().getObjective("pt.portalid"));
            assertNull(game.host.server().getScoreboardManager().getMainScoreboard().getObjective("pt.portalstate"));
            // With both objectives removed, the reload no longer warns.
            assertFalse(game.run("reload").contains("CRITICAL_WARN"));
        }
    }

    /**
     * A marker with an id score but no state score fails to convert and keeps its scores, so
     * adding the state score and converting again succeeds.
     */
    @Test
    void convertKeepsTheScoresWhileAMarkerFailsSoALaterRunConvertsIt() {
        try (Game game = Game.fresh()) {
            String a = uuid(game.run("summon marker 100 70 100 world 0 portalcore util"));
            String out = game.run("score pt.portalid " + a + " 4", "join Steve op", "Steve /portals2.0 convert", "Steve /set_confirm_boolean true 11");
            assertTrue(out.contains("Failed to convert portal at 100.0, 70.0, 100.0") && out.contains("Converted 0 portals"), out);
            out = game.run("score pt.portalstate " + a + " 5", "Steve /portals2.0 convert", "Steve /set_confirm_boolean true 11", "tick 40");
            assertTrue(out.contains("Converted 1 portals"), out);
            assertEquals(Map.of(4L, "100 64 108 LOCKED"), game.portals());
        }
    }

    /**
     * The autosave comes after 36000 ticks: 35999 ticks print no save, and the next tick does.
     */
    @Test
    void autosaveWritesTheFilesAndTellsOps() throws Exception {
        try (Game game = Game.fresh()) {
            game.run("join Steve op", "join Alex", "/create_portal 40 64 40 0 world 1", "/open_timeout 321");
            assertFalse(game.run("tick 35999").contains("Saving"));
            String out = game.run("tick 1");
            assertTrue(out.contains("[Steve] [@] Portals [@]: Saving portals data") && out.contains("[Steve] [@] Portals [@]: Saved 1 portals"), out);
            // Only ops are told; Alex joined without op.
            assertFalse(out.contains("[Alex]"), out);
            assertTrue(Files.size(Game.FILES.resolve("portalinfo.dat")) > 0);
            // The autosave also writes the config, so the 321 reaches the file without a stop.
            assertTrue(Files.readString(CONFIG).contains("open_timeout=321"));
        }
    }
}
