package welbero.iotasphere.geoportals.util;

import java.util.ArrayList;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run adds 2 to every open portal's time and closes portals whose time is up or whose link is
 * gone.
 */
class PortalTickTimer extends BukkitRunnable {

    private final PortalTimer src;

    public PortalTickTimer(PortalTimer timer){
        this.src = timer;
    }

    @Override
    public void run() {
        for(PortalStructure portal : new ArrayList<>(src.open_times.keySet())){

            // checks if there was a traveler that has gone thru the portal and uses the percentage-based timeout if so
            double max_time = (portal.transit_count > 0 ? src.manager.config.open_timeout * (src.manager.config.open_timeout_percent / 100.0) : src.manager.config.open_timeout);

            // A portal also closes once either end has lost its location or the link is gone.
            if(src.open_times.get(portal) >= max_time ||
                    portal.getConnected() == null ||
                    portal.getConnected().getLocation() == null ||
                    portal.getLocation() == null)
            {
                // release portal - portal is closed and resets itself
                src.stopTiming(portal);
                portal.idlebe();

                continue;
            }

            // increase time ticked
            src.open_times.put(portal, src.open_times.get(portal) + 2);
        }

        // run through list to find closed portals that are stuck on the timer
        for(PortalStructure portal : new ArrayList<>(src.open_times.keySet())) {
            if (portal.getState() != 2) {
                // remove from timer if not opened
                src.stopTiming(portal);
            }
        }
    }
}
