// Stand-in of the Paper API: org.bukkit.OfflinePlayer.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    /** The online player, or null when offline. */
    Player getPlayer();
}
