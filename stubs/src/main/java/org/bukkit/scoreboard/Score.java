// Stand-in of the Paper API: org.bukkit.scoreboard.Score.
package org.bukkit.scoreboard;

public interface Score {
    int getScore();
}
