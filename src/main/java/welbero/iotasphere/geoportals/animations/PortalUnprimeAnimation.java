/*
 * Draws a soul torch as a falling block that climbs to the activation point, one frame per run,
 * then stops and runs the optional callback. Each run rebuilds the position from a clone of the
 * stored node, so the node itself never moves.
 */
package welbero.iotasphere.geoportals.animations;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Animation for dispriming
 */
public class PortalUnprimeAnimation extends PortalAnimation {
    private final Runnable callback;
    private final BlockData blockData = Material.SOUL_TORCH.createBlockData();
    private final Location node;

    public PortalUnprimeAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct) {
        super(plugin, struct, 13);
        this.callback = null;
        node = struct.getActivationPoint();
    }

    public PortalUnprimeAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct, @NotNull Runnable callback) {
        super(plugin, struct, 13);
        this.callback = callback;
        node = struct.getActivationPoint();
    }

    @Override
    public void onstop() {
        // Resets the countdown so that a later run of this same instance starts again from the
        // bottom.
        time = 13;
    }

    @Override
    public void run() {
        Location pos = node.clone();
        // At time 13 the torch sits 0.52 below the node, and each run lifts it by 0.04.
        pos.subtract(0, time / 25.0, 0);
        FallingBlock torch = node.getWorld().spawnFallingBlock(pos, blockData);
        torch.setGravity(false);
        torch.setTicksLived(599);
        torch.setDropItem(false);

        if (time <= 0) {
            stop();
            if (callback != null)
                callback.run();
        } else {
            --time;
        }
    }
}
