// Stand-in of the Paper API: org.bukkit.scoreboard.Scoreboard.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Objective getObjective(String name);
}
