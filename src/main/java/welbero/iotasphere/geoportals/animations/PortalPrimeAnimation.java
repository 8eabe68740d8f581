/*
 * One-shot priming effect. Each run spawns a gravity-free soul torch at the activation point, sunk
 * by time/25. After fifteen runs the task stops itself and calls the optional callback with no
 * argument.
 */
package welbero.iotasphere.geoportals.animations;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class PortalPrimeAnimation extends PortalAnimation {

    private final BlockData block_data;
    /**
     * Null with the two-argument constructor, in which case nothing is notified when the effect
     * finishes.
     */
    private final Runnable callback;

    public PortalPrimeAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal) {
        super(plugin, portal);
        block_data = Material.SOUL_TORCH.createBlockData();
        callback = null;
    }

    public PortalPrimeAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal,
                                @NotNull Runnable callback) {
        super(plugin, portal);
        block_data = Material.SOUL_TORCH.createBlockData();
        this.callback = callback;
    }

    @Override
    public void onstop() {
        // Resets the sink offset; base stop() then also sets time to max_time, which is 0 for
        // these constructors.
        time = 0;
    }

    public void run() {
        Location pos = portal.getActivationPoint();
        assert pos != null;
        pos.subtract(0, ((double) time / 25), 0);

        FallingBlock torch = pos.getWorld().spawnFallingBlock(pos, block_data);
            torch.setGravity(false);
            torch.setTicksLived(599);
            torch.setDropItem(false);

        // The last run has time 14, so its torch sits 0.56 below the activation point.
        if(time <= 13) {
            time += 1;
        } else {
            stop();
            if(callback != null) callback.run();
        }
    }
}
