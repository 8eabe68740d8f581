/*
 * Checks on each run whether anything blocks a portal's event horizon, and whether a soul torch
 * sits on its activation point. run walks the manager's portals and skips any with no location or
 * a state outside 0 to 3. For the rest it calls checkBlocked, which samples rings of points around
 * the event horizon and calls block() on the portal at the first solid block that is neither frame
 * nor exempt. After that check, run schedules an AwaitPrimeCheck one tick later if the activation
 * point holds a soul torch.
 */
package welbero.iotasphere.geoportals.runloops;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.util.PointTranslator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PortalTickLoop extends BukkitRunnable {
    /**
     * Owning plugin, used only to schedule the delayed AwaitPrimeCheck task.
     */
    final private JavaPlugin plugin;
    final private Portals manager;
    /**
     * Block types that are not passable but still never count as obstructions.
     */
    final private HashSet<Material> excempt = new HashSet<>(List.of(Material.REPEATER, Material.COMPARATOR, Material.MOSS_CARPET,
            Material.SEA_PICKLE));

    public PortalTickLoop(Portals manager) {
        this.plugin = manager.getPlugin();
        this.manager = manager;
    }

    private void checkBlocked(PortalStructure portal) {
        Location eventHorizon = portal.getEventHorizon();
        double size = portal.getPortalFactory().getStructure().getEventHorizonCheckSize();
        if (portal.getState() >= 4 || eventHorizon == null) {
            return;
        }
        // Frame blocks lie inside the sampled rings, so they are compared as block coordinates and
        // ignored.
        HashSet<Location> frame_points = portal.getPortalFramePoints().stream()
                .map(Location::toBlockLocation)
                .collect(Collectors.toCollection(HashSet::new));
        boolean safe = true;
        double times = 0;
        double angle;
        // Check points on circles of growing radius (in steps of 0.5) around the event horizon; any solid block
        // that is neither part of the frame nor exempt blocks the portal
        outer:
        while (times <= size) {
            Location newloc = eventHorizon.clone();
            newloc.add(0, times, 0);
            // Each ring gets twelve samples, at 30 degree steps; with a check size of 1, the radii
            // 0, 0.5 and 1 give up to 36 samples.
            for (angle = 0; angle < 360; angle += 30) {
                // Rotate in the plane the portal faces, based on its yaw
                Location target;
                if (eventHorizon.getYaw() == 0f || eventHorizon.getYaw() == 180f) {
                    target = PointTranslator.rotateAroundZ(newloc, eventHorizon, angle);
                } else {
                    target = PointTranslator.rotateAroundX(newloc, eventHorizon, angle);
                }
                if (!frame_points.contains(target.toBlockLocation())) {
                    if (!target.getBlock().isPassable()) {
                        if (!excempt.contains(target.getBlock().getType())) {
                            safe = false;
                            break outer;
                        }
                    }
                }
            }
            // The radius grows by 0.5 until it passes the check size, so a negative size checks
            // nothing and leaves the portal unblocked.
            times += 0.5;
        }

        if (!safe) {
            portal.block();
        }
    }

    public void run() {
        for (PortalStructure portal : this.manager.getPortals()) {
            if (portal.getLocation() != null) {
                if (portal.getState() >= 4 || portal.getState() < 0) {
                    continue;
                }
                checkBlocked(portal);

                Location activation_point = portal.getActivationPoint().toBlockLocation();
                if (activation_point.getBlock().getType().equals(Material.SOUL_TORCH)) {
                    new AwaitPrimeCheck(portal).runTaskLater(plugin, 1L);
                }
            }
        }
    }
}
