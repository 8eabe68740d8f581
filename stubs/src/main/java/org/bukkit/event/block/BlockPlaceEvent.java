// Stand-in of the Paper API: org.bukkit.event.block.BlockPlaceEvent, fired after the block is set.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, it has no HandlerList, does not implement Cancellable, and keeps only the
 * placed block and the player.
 */
public class BlockPlaceEvent extends Event {
    private final Block placed;
    private final Player player;
    private boolean cancelled;

    public BlockPlaceEvent(Block placed, Player player) {
        this.placed = placed;
        this.player = player;
    }

    public Block getBlockPlaced() { return placed; }
    public Player getPlayer() { return player; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
