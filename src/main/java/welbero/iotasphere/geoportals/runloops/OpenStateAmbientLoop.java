/*
 * Plays the beacon ambient sound at a portal every 100 ticks, starting 10 ticks after creation,
 * for as long as the portal has a location and is in state 2 or 3. Otherwise it stops that sound
 * in the portal's world and cancels itself.
 */
package welbero.iotasphere.geoportals.runloops;

import welbero.iotasphere.geoportals.PortalStructure;

import net.kyori.adventure.sound.SoundStop;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class OpenStateAmbientLoop extends BukkitRunnable {

    private final PortalStructure portal;

    /**
     * The constructor is private, so the loop can only be started through createAmbientLoop, which
     * also schedules it.
     */
    private OpenStateAmbientLoop(@NotNull PortalStructure portal) {
        this.portal = portal;
    }

    public static void createAmbientLoop(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal) {
        new OpenStateAmbientLoop(portal).runTaskTimer(plugin, 10L, 100L);
    }

    @Override
    public void run() {
        if(portal.getLocation() == null || (portal.getState() != 2 && portal.getState() != 3)) {
            if(portal.getLocation() != null) portal.getLocation().getWorld().stopSound(SoundStop.named(Sound.BLOCK_BEACON_AMBIENT));
            this.cancel();
        }
        else portal.getLocation().getWorld().playSound(portal.getLocation(), Sound.BLOCK_BEACON_AMBIENT, SoundCategory.AMBIENT, 5f, 1f);

    }
}
