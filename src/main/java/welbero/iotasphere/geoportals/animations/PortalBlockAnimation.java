/*
 * Plays a one-shot sinking effect at the portal's DHD node. The constructor clears the real block
 * there to air before play(). Each scheduled run then spawns a gravity-free falling copy of the
 * DHD block, lowered by time/25, and a black candle 0.3 above the node. After fifteen runs the
 * task stops itself and passes the copy's final Y to the optional callback.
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

public class PortalBlockAnimation extends PortalAnimation {

    /**
     * Null when the two-argument constructor is used; run() checks for this before reporting the
     * final Y.
     */
    private final Consumer<Double> callback;

    public PortalBlockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal) {
        super(plugin, portal);
        callback = null;
        // This runs at construction, so the node is already air before the first falling copy
        // appears over it.
        Objects.requireNonNull(portal.getLocation()).getWorld()
            .setBlockData(Objects.requireNonNull(portal.getDhdNode()), Material.AIR.createBlockData());
    }

    public PortalBlockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal,
                                @NotNull Consumer<Double> callback) {
        super(plugin, portal);
        this.callback = callback;
        Objects.requireNonNull(portal.getLocation()).getWorld()
            .setBlockData(Objects.requireNonNull(portal.getDhdNode()), Material.AIR.createBlockData());
    }

    @Override
    public void run() {
        Location pos = portal.getDhdNode();
        Location pos2 = portal.getDhdNode();

        assert pos != null; assert pos2 != null;
        pos.subtract(0, ((double) time / 25), 0); pos2.add(0, 0.3, 0);

        assert portal.getDhdBlock() != null;

        // Spawned with 599 ticks lived, so the falling blocks are only shown briefly
        FallingBlock dhd = pos.getWorld().spawnFallingBlock(pos, portal.getDhdBlock());
            dhd.setGravity(false);
            dhd.setTicksLived(599);
            dhd.setDropItem(false);

        FallingBlock candle = pos2.getWorld().spawnFallingBlock(pos2, Material.BLACK_CANDLE.createBlockData());
            candle.setGravity(false);
            candle.setTicksLived(599);
            candle.setDropItem(false);

        // Runs with time 0 through 13 advance the counter. The fifteenth run, with time 14, places
        // the copy 14/25 = 0.56 below the node, stops the task and reports that Y. stop() then
        // resets time to 0.
        if(time <= 13) {
            time += 1;
        } else {
            stop();
            if(callback != null)
                callback.accept(pos.getY());
        }
    }

}
