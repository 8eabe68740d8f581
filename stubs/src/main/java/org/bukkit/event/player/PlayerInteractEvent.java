// Stand-in of the Paper API: org.bukkit.event.player.PlayerInteractEvent (a right click on a block).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private final Location interactionPoint;
    private Result useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player player, ItemStack item, EquipmentSlot hand, Location interactionPoint) {
        this.player = player;
        this.item = item;
        this.hand = hand;
        this.interactionPoint = interactionPoint;
    }

    public Player getPlayer() { return player; }
    /** The used item, null for an empty hand. */
    public ItemStack getItem() { return item; }
    public EquipmentSlot getHand() { return hand; }
    public Location getInteractionPoint() { return interactionPoint == null ? null : interactionPoint.clone(); }
    public Result useItemInHand() { return useItem; }
    /**
     * Reads only the item-use result; Bukkit's event also keeps a clicked-block result, and its
     * isCancelled reads that one instead.
     */
    public boolean isCancelled() { return useItem == Result.DENY; }
    public void setCancelled(boolean cancel) { useItem = cancel ? Result.DENY : Result.DEFAULT; }
}
