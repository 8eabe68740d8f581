/*
 * Draws one frame per run: the portal's DHD block as a gravity-free falling block below its node,
 * with a black candle 0.3 above the node. The DHD's offset shrinks as time counts down. At zero it
 * stops, schedules the real block placement one tick later and runs the optional callback.
 */
package welbero.iotasphere.geoportals.animations;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Animation for unblocking a portal
 */
public class PortalUnblockAnimation extends PortalAnimation {
    private final Runnable callback;

    public PortalUnblockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct) {
        super(plugin, struct, 13);
        this.callback = null;
    }

    public PortalUnblockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct, @NotNull Runnable callback) {
        super(plugin, struct, 13);
        this.callback = callback;
    }

    @Override
    public void run() {
        Location pos = portal.getDhdNode();
        Location candlePos = portal.getDhdNode();
        assert pos != null;
        assert candlePos != null;
        // The offset is time/25 blocks, for example 0.52 at time 13, shrinking by 0.04 per run to
        // 0 at the node.
        pos.subtract(0, time / 25.0, 0);
        candlePos.add(0, 0.3, 0);
        assert portal.getDhdBlock() != null;
        FallingBlock dhd = pos.getWorld().spawnFallingBlock(pos, portal.getDhdBlock());
        dhd.setGravity(false);
        // Aged 599 ticks so each frame's entity expires soon after spawning instead of piling up.
        dhd.setTicksLived(599);
        dhd.setDropItem(false);
        FallingBlock candle = candlePos.getWorld().spawnFallingBlock(candlePos, Material.BLACK_CANDLE.createBlockData());
        candle.setGravity(false);
        candle.setTicksLived(599);
        candle.setDropItem(false);

        if (time <= 0) {
            stop();
            (new BlockAnimationBlockPlacer(portal.getDhdNode(), portal.getDhdBlock())).runTaskLater(plugin, 1);
            if (callback != null)
                callback.run();
        } else {
            --time;
        }
    }
}
