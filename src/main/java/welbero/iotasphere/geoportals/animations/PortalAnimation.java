package welbero.iotasphere.geoportals.animations;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * This abstract class represents a scheduler-based animation, implemented as subclasses of the `BukkitRunnable` class.
 */
abstract class PortalAnimation extends BukkitRunnable {

    /** The portal structure this animation is played on. */
    protected final PortalStructure portal;
    protected final JavaPlugin plugin;
    /**
     * Animation progress counter that subclasses read and advance on each run; stop resets it to
     * max_time.
     */
    protected long time = 0;
    /** The location of the portal structure. */
    protected Location loc;
    /**
     * True between play and stop, so runTaskTimer is never called twice while the task is
     * scheduled.
     */
    private boolean state = false;
    /** The value `time` is reset to when this portal animation stops. */
    private final long max_time;

    /**
     * Constructs a new `PortalAnimation` with the given `plugin` and `portal`.
     * @param plugin The parent `JavaPlugin` that will be used to construct a `BukkitRunnable`.
     * @param portal The `PortalStructure` the scheduler will perform the animations on.
     */
    protected PortalAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal) {
        this.portal = portal;
        this.plugin = plugin;
        loc = portal.getLocation();
        // With no stop time given, time both starts at 0 and returns to 0 after stop.
        max_time = 0;
    }

    /**
     * Here time starts at stopTime and is set back to stopTime whenever the animation stops.
     */
    protected PortalAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal, long stopTime) {
        this.portal = portal;
        this.plugin = plugin;
        loc = portal.getLocation();
        time = stopTime;
        max_time = stopTime;
    }

    /**
     * Starts playing this portal animation after the specified `delay` time and at each specified `period` time ticks.
     * @param delay  The initial one-time delay, in ticks, before the task starts.
     * @param period The period of time, in ticks, between the end of one call and the start of the next.
     */
    public void play(long delay, long period) {
        if(!state) {
            runTaskTimer(plugin, delay, period);
            onplay();
            state = true;
        }
    }

    /**
     * Stops playing this portal animation when the current iteration has run, after which time will be reset.
     */
    public void stop() {
        if(state) {
            // Time is reset after onstop, so onstop sees the value the animation ended on, and any
            // value it assigns to time is then overwritten by max_time.
            cancel();
            onstop();
            state = false;
            time = max_time;
        }
    }

    /**
     * True while the task is scheduled, from play until stop.
     */
    public boolean getState() {
        return state;
    }

    /** Executed when this portal animation starts playing. (Optional) */
    protected void onplay() {}

    /** Executed when this portal animation stops playing. (Optional) */
    protected void onstop() {}

}
