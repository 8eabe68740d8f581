/*
 * Resolves a portal's activation point: it turns that block to air, then tries to prime the portal
 * for the first player found within 5 blocks, and otherwise drops one soul torch there with a
 * small upward push.
 */
package welbero.iotasphere.geoportals.runloops;

import java.util.ArrayList;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class AwaitPrimeCheck extends BukkitRunnable {

    private final PortalStructure portal;

    public AwaitPrimeCheck(PortalStructure portal) {
        this.portal = portal;
    }

    @Override
    public void run() {
        Location ap = portal.getActivationPoint();

        if(ap == null) return;

        // Players are gathered before the block is cleared, and their list order decides which
        // player primes the portal.
        ArrayList<Player> players = new ArrayList<>(ap.getNearbyPlayers(5));
        ap.getWorld().setBlockData(ap, Material.AIR.createBlockData());

        if(players.size() > 0) {

            if(!portal.prime(players.get(0))) {
                // A failed prime gives the torch back only when tile drops are on and the player
                // is not in creative; with no player nearby the torch drops regardless of the
                // gamerule.
                if(!Boolean.TRUE.equals(portal.getLocation().getWorld().getGameRuleValue(GameRule.DO_TILE_DROPS))) return;
                if(!players.get(0).getGameMode().equals(GameMode.CREATIVE)) {
                    players.get(0).getWorld().dropItem(portal.getActivationPoint(), new ItemStack(Material.SOUL_TORCH, 1)).setVelocity(new Vector(0, 0.25, 0));
                }
            }
        } else {
            ap.getWorld().dropItem(portal.getActivationPoint(), new ItemStack(Material.SOUL_TORCH, 1)).setVelocity(new Vector(0, 0.25, 0));
        }
    }
}
