/*
 * For each blocked portal, samples points around its event horizon and unblocks the portal once
 * none of them lies in a solid block other than the portal's own frame. Heights run from 0 up to
 * the check size in 0.5 steps, and each is rotated around the horizon in 30 degree steps, so a
 * size of 2 gives 5 heights times 12 angles, or 60 samples.
 */
package welbero.iotasphere.geoportals.runloops;

import java.util.HashSet;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.util.PointTranslator;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockedTickLoop extends BukkitRunnable {

    private final JavaPlugin plugin;
    private final Portals manager;

    public BlockedTickLoop(Portals manager) {
        this.plugin = manager.getPlugin();
        this.manager = manager;
    }

    @Override
    public void run() {
        for (PortalStructure portal : manager.getBlockedPortals()) {
            Location eh = portal.getEventHorizon(); //gets event horizon
            double size = portal.getPortalFactory().getStructure().getEventHorizonCheckSize(); //gets size of event horizon

            if (eh == null) continue; //skips null event horizons

            // Frame points are turned into block locations so they compare equal to each sample's
            // block, which means frame blocks never count as an obstruction.
            HashSet<Location> frame_points = portal.getPortalFramePoints().stream().map(Location::toBlockLocation).collect(Collectors.toCollection(HashSet::new));

            boolean safe = true;

            for (double times = 0; times <= size; times += 0.5) { //Checks up and down

                Location newloc = eh.clone();
                newloc.add(0, times, 0);

                for (double a = 0; a < 360; a += 30) { //Checks every 30 degrees

                    Location tloc;
                    // A yaw of 0 or 180 rotates around the Z axis, and any other yaw rotates
                    // around X.
                    if (eh.getYaw() == 0 || eh.getYaw() == 180f) tloc = PointTranslator.rotateAroundZ(newloc, eh, a);
                    else tloc = PointTranslator.rotateAroundX(newloc, eh, a);

                    if (!frame_points.contains(tloc.toBlockLocation()) && !tloc.getBlock().isPassable()) {
                        safe = false;
                        break;
                    }
                }
                if (!safe) break;
            }
            if (safe) portal.unblock();
        }
    }
}
