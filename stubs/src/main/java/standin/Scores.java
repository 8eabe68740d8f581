// Stand-in of the Paper server: the main scoreboard, objectives holding a score per entry.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public final class Scores implements Scoreboard {
    private final Map<String, Obj> objectives = new LinkedHashMap<>();

    @Override public Objective getObjective(String name) { return objectives.get(name); }

    /** Sets a score, creating the objective when it is missing. */
    public void set(String objective, String entry, int value) {
        objectives.computeIfAbsent(objective, Obj::new).scores.put(entry, value);
    }

    private final class Obj implements Objective {
        private final String name;
        private final Map<String, Integer> scores = new HashMap<>();

        Obj(String name) { this.name = name; }

        private void check() {
            if (objectives.get(name) != this) throw new IllegalStateException("Unregistered scoreboard component");
        }

        @Override public Score getScore(String entry) {
            check();
            return () -> {
                check();
                return scores.getOrDefault(entry, 0);
            };
        }

        @Override public void unregister() {
            check();
            objectives.remove(name);
        }
    }
}
