/*
 * Counts down a per-player timeout once every 20 server ticks and drops each player ten runs after
 * they were added. Callers add, remove and query players. begin must be called first, because run
 * reads the manager it stores.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import java.util.HashMap;
import java.util.HashSet;

import welbero.iotasphere.geoportals.Portals;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

class ConfirmationTimer extends BukkitRunnable {
    /**
     * Remaining runs per player; addPlayer sets the count, or resets it, to 10.
     */
    private final HashMap<Player, Byte> queried = new HashMap<>();
    private Portals manager;

    public void addPlayer(Player player) {
        this.queried.put(player, (byte) 10);
    }

    public void removePlayer(Player player) {
        this.queried.remove(player);
    }

    public void begin(@NotNull Portals manager) {
        this.manager = manager;
        // Starts with no initial delay and repeats every 20 ticks.
        this.runTaskTimer(manager.getPlugin(), 0, 20);
    }

    public boolean hasPlayer(Player player) {
        return this.queried.containsKey(player);
    }

    @Override
    public void run() {
        // end if the plugin disables
        if (!this.manager.getPlugin().isEnabled()) {
            this.cancel();
            return;
        }

        // Expired players are collected here and removed after the loop, since removing keys while
        // iterating keySet would throw ConcurrentModificationException.
        HashSet<Player> timed = new HashSet<>();
        for (Player player : this.queried.keySet()) {
            this.queried.put(player, (byte) (this.queried.get(player) - 1));
            if (this.queried.get(player) == 0) {
                timed.add(player);
            }
        }
        timed.forEach(this.queried::remove);
    }
}
