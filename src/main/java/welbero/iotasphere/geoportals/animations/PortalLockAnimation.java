/*
 * The constructor clears the DHD node to air before play(). Each run spawns its own gravity-free
 * falling-block copies, so the sinking block and the torch are entities rather than world blocks.
 * Timing comes from the time counter in PortalAnimation, which starts at 0 and is reset by stop().
 */
package welbero.iotasphere.geoportals.animations;

import java.util.Objects;
import java.util.function.Consumer;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Lowers a copy of the DHD block one step per run with a redstone torch at the DHD node, then
 * reports the final Y of the lowered block.
 */
public class PortalLockAnimation extends PortalAnimation {

    /**
     * Null for the two-argument constructor; the final Y is still computed but is not passed on.
     */
    private final Consumer<Double> callback;

    public PortalLockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal) {
        super(plugin, portal);
        callback = null;
        Objects.requireNonNull(portal.getLocation()).getWorld()
            .setBlockData(Objects.requireNonNull(portal.getDhdNode()), Material.AIR.createBlockData());
    }

    public PortalLockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal,
                               @NotNull Consumer<Double> callback) {
        super(plugin, portal);
        this.callback = callback;
        Objects.requireNonNull(portal.getLocation()).getWorld()
            .setBlockData(Objects.requireNonNull(portal.getDhdNode()), Material.AIR.createBlockData());
    }

    /**
     * Defines the lock animation of a portal structure.
     */
    @Override
    public void run() {
        Location pos = portal.getDhdNode();
        Location pos2 = portal.getDhdNode();

        assert pos != null; assert pos2 != null;
        // Each run lowers the copy another 0.04 blocks, so time 5 puts it 0.2 below the node.
        pos.subtract(0, ((double) time / 25), 0);

        assert portal.getDhdBlock() != null;

        FallingBlock dhd = pos.getWorld().spawnFallingBlock(pos, portal.getDhdBlock());
                dhd.setGravity(false);
                dhd.setTicksLived(599);
                dhd.setDropItem(false);

        // Unlike the DHD copy, the torch is spawned at the unshifted node on every run.
        FallingBlock torch = pos2.getWorld().spawnFallingBlock(pos2, Material.REDSTONE_TORCH.createBlockData());
            torch.setGravity(false);
            torch.setTicksLived(599);
            torch.setDropItem(false);

        // Runs with time 0 through 13 advance the counter. The fifteenth run, with time 14 and an
        // offset of 0.56, stops the task and reports that Y.
        if(time <= 13) {
            time += 1;
        } else {
            stop();
            if(callback != null)
                callback.accept(pos.getY());
        }
    }

}
