// Stand-in of the Paper API: org.bukkit.scoreboard.Objective.
package org.bukkit.scoreboard;

public interface Objective {
    Score getScore(String entry);
    void unregister();
}
