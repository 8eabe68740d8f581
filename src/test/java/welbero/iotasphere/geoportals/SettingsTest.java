/*
 * Checks the seven settings commands by their output text. With no argument a command reports the
 * value, with one it sets or refuses it, and default restores the default. The second test stops
 * the game and reads config.txt to find each set value under its key. It then starts a new Game on
 * that file, sees the values reported back and resets them.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 23: the settings commands report, set (refusing bad values) and reset. */
class SettingsTest {
    /**
     * Passes when the reply contains expected anywhere; on failure the message shows the line and
     * its whole reply.
     */
    private static void answers(Game game, String line, String expected) {
        String out = game.run(line);
        assertTrue(out.contains(expected), line + " -> " + out);
    }

    @Test
    void openTimeoutPercentReportsSetsRefusesAndResets() {
        try (Game game = Game.fresh()) {
            answers(game, "/open_timeout_percent", "OpenTimeoutPercent is: 50");
            answers(game, "/open_timeout_percent 75", "Set OpenTimeoutPercent to: 75%");
            // 0 is outside 1 to 100 and abc is no integer; both get the same message and leave 75
            // in place.
            answers(game, "/open_timeout_percent 0", "Argument 1 must be an integer from 1 to 100, got 0");
            answers(game, "/open_timeout_percent abc", "Argument 1 must be an integer from 1 to 100, got abc");
            answers(game, "/open_timeout_percent", "OpenTimeoutPercent is: 75");
            answers(game, "/open_timeout_percent default", "Set OpenTimeoutPercent to: 50");
            answers(game, "/open_timeout_percent", "OpenTimeoutPercent is: 50");
        }
    }

    @Test
    void theOtherSixSettingsAreSetRefusedStoredReportedAndReset() throws Exception {
        try (Game game = Game.fresh()) {
            answers(game, "/open_timeout 40", "Set OpenTimeout to: 40");
            // Timeouts have floors, 20 ticks for open_timeout and 100 for primed_timeout, so 19
            // and 99 are refused.
            answers(game, "/open_timeout 19", "OpenTimeout must be at least 20 ticks, got 19");
            answers(game, "/primed_timeout 150", "Set PrimedTimeout to: 150");
            answers(game, "/primed_timeout 99", "PrimedTimeout must be at least 100 ticks, got 99");
            answers(game, "/keep_old_portal_frames true", "Set KeepOldPortalFrames to: true");
            // maybe is not one of the accepted choices, so it is refused.
            answers(game, "/keep_old_portal_frames maybe", "Argument 1 must be one of 3 choices");
            answers(game, "/update_portal_ids false", "Set UpdatePortalIDs to: false");
            answers(game, "/show_spawn_egg_bounding_box false", "Set ShowSpawnEggBoundingBox to: false");
            answers(game, "/allow_duplex true", "Set AllowDuplex to: true");
            // The config file is read below, only after this stop and the close.
            game.run("stop");
        }
        // Each value lands in its own config key; the refused ones changed nothing.
        List<String> config = Files.readAllLines(Game.FILES.resolve("config.txt"));
        // keep_old_portal_frames is stored under keep_portal_frames; the refused 19 and 99 left
        // open_timeout at 40 and primed_timeout at 150.
        assertTrue(config.containsAll(List.of("open_timeout=40", "primed_timeout=150", "keep_portal_frames=true",
                "update_portal_ids=false", "show_spawn_egg_bounding_box=false", "allow_duplex=true")), config.toString());

        // A new Game on the same files reports each stored value before it is reset.
        try (Game game = new Game()) {
            answers(game, "/open_timeout", "OpenTimeout is: 40");
            // The defaults are open_timeout 200, primed_timeout 600, keep_old_portal_frames false,
            // update_portal_ids true, show_spawn_egg_bounding_box true and allow_duplex false.
            answers(game, "/open_timeout default", "Set OpenTimeout to: 200");
            answers(game, "/primed_timeout", "PrimedTimeout is: 150");
            answers(game, "/primed_timeout default", "Set PrimedTimeout to: 600");
            answers(game, "/keep_old_portal_frames", "KeepOldPortalFrames is: true");
            answers(game, "/keep_old_portal_frames default", "Set KeepOldPortalFrames to: false");
            answers(game, "/update_portal_ids", "UpdatePortalIDs is: false");
            answers(game, "/update_portal_ids default", "Set UpdatePortalIDs to: true");
            answers(game, "/show_spawn_egg_bounding_box", "ShowSpawnEggBoundingBox is: false");
            answers(game, "/show_spawn_egg_bounding_box default", "Set ShowSpawnEggBoundingBox to: true");
            answers(game, "/allow_duplex", "AllowDuplex is: true");
            answers(game, "/allow_duplex default", "Set AllowDuplex to: false");
            // The reset takes effect at once: 200, not 40.
            answers(game, "/open_timeout", "OpenTimeout is: 200");
        }
    }
}
