/*
 * Each run handles outbound portals. A portal that has a connected partner and locations is put on
 * the portal timer if it is not already timed, and every entity touching its event horizon that is
 * not on transit cooldown is teleported to the partner's horizon. Portals lacking a partner or a
 * location are sent idle. On arrival the entity keeps its height offset from the horizon and its
 * pitch and faces opposite the partner's yaw, and the move counts a transit and resets this
 * portal's timer.
 */
package welbero.iotasphere.geoportals.runloops;

import java.util.Objects;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.util.PortalTimer;
import welbero.iotasphere.geoportals.util.TransitCooldownTicker;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class OutboundTickLoop extends BukkitRunnable {

    private final JavaPlugin plugin;
    private final Portals manager;
    private final PortalTimer timer;

    public OutboundTickLoop(@NotNull Portals manager) {
        this.plugin = manager.getPlugin();
        this.manager = manager;
        this.timer = manager.getPortalTimer();
    }

    private void transitEntity(@NotNull PortalStructure portal, @NotNull Entity entity) {

        if(!entity.isDead()) {
            //Calculates y difference between entity position and event horizon
            double ydiff = Objects.requireNonNull(portal.getEventHorizon()).getY() - entity.getLocation().getY();

            //Sets base target to connected portal's event horizon
            assert portal.getConnected() != null;
            // For example, a horizon at y 65 and an entity at y 64 give a ydiff of 1, so the
            // target ends 1 block below the partner's horizon.
            Location target = portal.getConnected().getEventHorizon();
            assert target != null;

            //Subtracts y difference from target
            target.subtract(0, ydiff, 0);

            //Sets target yaw to inverse of connected portal's yaw (To the opposite direction)
            target.setYaw(Objects.requireNonNull(portal.getConnected().getLocation()).getYaw() + 180);
            target.setPitch(entity.getLocation().getPitch());

            // The cooldown is set before teleporting so later scans skip the entity while it
            // lasts.
            TransitCooldownTicker.applyCooldown(plugin, entity);
            entity.teleport(target);

            portal.transit_count++;

            timer.resetPortalTime(portal);

            portal.getLocation().getWorld().playSound(portal.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.AMBIENT, 5f, 0.5f);
        }
    }

    @Override
    public void run() {
        for(PortalStructure portal : manager.getOutboundPortals()) {
            if(portal.getConnected() != null && portal.getConnected().getLocation() != null && portal.getLocation() != null) {

                // Timing starts once per portal, and later runs find it already timed.
                if(!timer.isTiming(portal)) timer.timePortal(portal);

                Location eh = portal.getEventHorizon(); //gets event horizon
                if(eh == null) continue; //skips null event horizon

                double size = portal.getPortalFactory().getStructure().getEventHorizonSize(); //gets size of event horizon

                // This uses the same yaw-based search box as the inbound loop: 0.25 deep across
                // the horizon and size on the other axes, and any other yaw finds nothing.
                if(eh.getYaw() == 0 || eh.getYaw() == 180) {
                    eh.getNearbyEntities(size, size, 0.25).stream().filter(e -> !TransitCooldownTicker.hasCooldown(e)).forEach(e -> transitEntity(portal, e));
                }
                else if(eh.getYaw() == 90 || eh.getYaw() == 270) {
                    eh.getNearbyEntities(0.25, size, size).stream().filter(e -> !TransitCooldownTicker.hasCooldown(e)).forEach(e -> transitEntity(portal, e));
                }
            }
            else portal.idlebe();
        }
    }
}
