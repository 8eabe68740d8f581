/*
 * Uses the same frame loop as unblocking, but puts a redstone torch at the DHD node itself instead
 * of a candle above it. The DHD block is drawn time/25 below the node, for example 0.52 at time 13
 * and 0 at time 0.
 */
package welbero.iotasphere.geoportals.animations;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Animation for unlocking the DHD
 */
public class PortalUnlockAnimation extends PortalAnimation {
    private final Runnable callback;

    public PortalUnlockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct) {
        super(plugin, struct, 13);
        this.callback = null;
    }

    public PortalUnlockAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct, @NotNull Runnable callback) {
        super(plugin, struct, 13);
        this.callback = callback;
    }

    @Override
    public void run() {
        Location pos = portal.getDhdNode();
        Location torchPos = portal.getDhdNode();
        assert pos != null;
        assert torchPos != null;
        pos.subtract(0, time / 25.0, 0);
        assert portal.getDhdBlock() != null;
        FallingBlock dhd = pos.getWorld().spawnFallingBlock(pos, portal.getDhdBlock());
        dhd.setGravity(false);
        dhd.setTicksLived(599);
        // With item dropping off, the expiring falling block leaves no item behind.
        dhd.setDropItem(false);
        FallingBlock torch = torchPos.getWorld().spawnFallingBlock(torchPos, Material.REDSTONE_TORCH.createBlockData());
        torch.setGravity(false);
        torch.setTicksLived(599);
        torch.setDropItem(false);

        if (time <= 0) {
            stop();
            (new LockAnimationBlockPlacer(portal.getDhdNode(), portal.getDhdBlock())).runTaskLater(plugin, 1);
            if (callback != null)
                callback.run();
        } else {
            --time;
        }
    }
}
