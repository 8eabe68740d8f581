/*
 * Checks the command argument rules through console and player lines: a variadic last option in
 * commands and completion, the usage line for missing arguments, and inclusive integer ranges.
 */
package welbero.iotasphere.geoportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The command framework's scan and argument rules (CommandBase, CommandArgumentsList); job 32. */
class CommandArgumentsTest {
    @Test
    void aVariadicLastOptionTakesEveryRemainingIdInCommandsAndCompletion() {
        try (Game game = Game.fresh()) {
            game.run("/create_portal 0 64 0 0 world 1", "/create_portal 100 64 0 0 world 2", "/create_portal 200 64 0 0 world 3", "tick 60");
            // Ids are taken in the order typed, so the lock message lists 3, 1, 2. The unknown 9
            // is reported apart and does not stop the others.
            String out = game.run("/lock_portal 3 9 1 2", "tick 60");
            assertTrue(out.contains("Locked portals with IDs: 3, 1, 2"), out);
            assertTrue(out.contains("No portals with IDs: 9"), out);
            assertEquals(List.of("LOCKED", "LOCKED", "LOCKED"), List.of(game.state(1), game.state(2), game.state(3)));
            // The completion of a second id goes through the same scan: the variadic option offers it.
            out = game.run("Steve tab /unlock_portal 3 2");
            assertTrue(out.contains("[Steve tab] 2"), out);
        }
    }

    @Test
    void missingArgumentsPrintTheUsageAndRangesAreCheckedInclusively() {
        try (Game game = Game.fresh()) {
            String out = game.run("Steve /set_dialed_digit");
            // With no argument, the usage line goes back to whoever sent the command, Steve or
            // console, and shows each option's kind and name.
            assertTrue(out.contains("[Steve] set_dialed_digit <RANGE digit>"), out);
            out = game.run("/set_portal_id 1");
            assertTrue(out.contains("[console] set_portal_id <CHOICE target> <INT newid>"), out);
            out = game.run("Steve /set_dialed_digit 13");
            // The digit range is 0 to 12 inclusive, and 13 and -1 are each one past an end.
            assertTrue(out.contains("[Steve] Argument 1 must be an integer from 0 to 12, got 13"), out);
            out = game.run("Steve /set_dialed_digit -1");
            assertTrue(out.contains("Argument 1 must be an integer from 0 to 12, got -1"), out);
            // The bounds themselves are in range; one past them, or a fraction, is refused.
            assertTrue(game.run("/open_timeout_percent 1").contains("Set OpenTimeoutPercent to: 1%"));
            assertTrue(game.run("/open_timeout_percent 100").contains("Set OpenTimeoutPercent to: 100%"));
            out = game.run("/open_timeout_percent 101", "/open_timeout_percent 1.5");
            assertTrue(out.contains("got 101") && out.contains("got 1.5"), out);
            // The refused 101 and 1.5 leave the 100 set before them.
            assertTrue(game.run("/open_timeout_percent").contains("OpenTimeoutPercent is: 100"));
        }
    }
}
