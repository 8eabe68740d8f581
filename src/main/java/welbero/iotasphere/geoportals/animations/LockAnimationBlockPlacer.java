/*
 * A Bukkit scheduler task that, when run, writes one fixed block state at one fixed location.
 */
package welbero.iotasphere.geoportals.animations;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

class LockAnimationBlockPlacer extends BukkitRunnable {

    private final Location location;
    private final BlockData data;

    public LockAnimationBlockPlacer(@NotNull Location location, @NotNull BlockData data) {
        this.location = location;
        this.data = data;
    }

    /**
     * Places a scheduled block at the specified `location` with the specified `data`.
     */
    @Override
    public void run() {
        // The world comes from the stored Location, so that location must carry a world by the
        // time the task runs.
        location.getWorld().setBlockData(location, data);
    }
}
