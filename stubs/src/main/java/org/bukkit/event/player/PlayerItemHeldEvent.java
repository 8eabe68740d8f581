// Stand-in of the Paper API: org.bukkit.event.player.PlayerItemHeldEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Keeps only the new slot; Bukkit's event also carries the previous one.
 */
public class PlayerItemHeldEvent extends Event {
    private final Player player;
    private final int current;
    private boolean cancelled;

    public PlayerItemHeldEvent(Player player, int current) {
        this.player = player;
        this.current = current;
    }

    public Player getPlayer() { return player; }
    public int getNewSlot() { return current; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
