/*
 * Starts the plug-in, checks that its commands and portal factories are registered, then stops the
 * server and checks the files it writes.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: enable, disable and restart. */
class LifecycleTest {
    /**
     * Each command name that must have an executor once the plug-in is enabled.
     */
    static final List<String> COMMANDS = List.of("give_spawn_egg", "open_timeout", "primed_timeout", "open_timeout_percent",
            "keep_old_portal_frames", "update_portal_ids", "show_spawn_egg_bounding_box", "allow_duplex", "lock_portal",
            "unlock_portal", "list_portals", "set_portal_id", "dial_portal", "close_portal", "reload_portal_structures",
            "delete_portal", "create_portal", "set_dialed_digit", "set_confirm_boolean", "portals2.0");

    @Test
    void enableRegistersCommandsAndFactoriesAndDisableWritesTheFiles() throws Exception {
        try (Game game = Game.fresh()) {
            // A name the server does not know gives a null command, so the test errors here
            // instead of failing the assert.
            for (String name : COMMANDS)
                assertNotNull(game.host.server().getPluginCommand(name).getExecutor(), name);
            assertTrue(game.started.contains("Loaded 3 portal factories"), game.started);
            String stop = game.run("stop");
            // Stopping saves the configuration and writes all three files, with the config still
            // at the 200 default.
            assertTrue(stop.contains("Portal configuration saved"), stop);
            for (String file : List.of("portalinfo.dat", "enderlocked.dat", "config.txt"))
                assertTrue(Files.exists(Game.FILES.resolve(file)), file);
            assertTrue(Files.readString(Game.FILES.resolve("config.txt")).contains("open_timeout=200"));
        }
    }
}
