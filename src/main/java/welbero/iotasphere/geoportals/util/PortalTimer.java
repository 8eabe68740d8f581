package welbero.iotasphere.geoportals.util;

import java.util.HashMap;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;

/**
 * This class times how long portals have been open, using a repeating tick task.
 */
public class PortalTimer {

    /**
     * A portal counts as timed exactly while it has a key here; each value starts at 0.
     */
    final HashMap<PortalStructure, Long> open_times = new HashMap<>();
    final Portals manager;
    private final PortalTickTimer timer;
    /**
     * True once the tick task is scheduled, so repeated begin or stop calls do nothing.
     */
    private boolean state = false;

    /**
     * Creates a new PortalTimer for the given portal manager.
     */
    public PortalTimer(Portals manager) {
        this.manager = manager;
        timer = new PortalTickTimer(this);
    }

    /**
     * Returns whether the given portal is currently being timed.
     *
     * @param portal The portal to check.
     *
     * @return true if the portal is being timed, false otherwise
     */
    public boolean isTiming(PortalStructure portal) {
        return open_times.containsKey(portal);
    }

    /**
     * Starts timing a portal.
     *
     * @param portal The portal to time.
     */
    public void timePortal(PortalStructure portal) {
        // Overwrites any existing entry, so timing an already-timed portal restarts it at 0.
        open_times.put(portal, 0L);
    }

    /**
     * Stops timing a portal.
     *
     * @param portal The portal to stop timing
     */
    public void stopTiming(PortalStructure portal) {
        open_times.remove(portal);
    }

    /**
     * Resets the amount of time a portal has been open for. Does nothing if the portal is not being timed
     *
     * @param portal The portal to reset the time for.
     */
    public void resetPortalTime(PortalStructure portal) {
        // Checked first so a reset never starts timing a portal.
        if (open_times.containsKey(portal)) {
            open_times.put(portal, 0L);
        }
    }

    /**
     * Starts the repeating tick task, if it is not already running.
     */
    public void begin() {
        if (!state) {
            // No initial delay, then the task runs every 2 ticks.
            timer.runTaskTimer(manager.getPlugin(), 0, 2);
            state = true;
        }
    }

    /**
     * Cancels the repeating tick task, if it is running.
     */
    public void stop() {
        if (state) {
            timer.cancel();
            state = false;
        }
    }
}
