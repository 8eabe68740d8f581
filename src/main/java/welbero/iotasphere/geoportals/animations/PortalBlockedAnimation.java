/*
 * Repeating display for a portal in state 4. Each run spawns a gravity-free black candle 0.3 above
 * the DHD node and a DHD block copy at the activation point moved to the given Y, then calls the
 * structure's whileBlocked hook. The first run that finds any other state stops the task.
 */
package welbero.iotasphere.geoportals.animations;

import java.util.Objects;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class PortalBlockedAnimation extends PortalAnimation {

    private final Location node;
    /**
     * These hold only the entities spawned by the latest run; each run overwrites them, so earlier
     * entities are no longer referenced here.
     */
    private FallingBlock dhd, candle;

    public PortalBlockedAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal, double y_level) {
        super(plugin, portal);
        node = portal.getActivationPoint();
        assert node != null;
        // y_level replaces the activation point's Y, so the DHD copy is shown at that height on
        // every run.
        node.setY(y_level);
    }

    @Override
    protected void onstop() {
        // Nothing was spawned when the first run already found another state.
        if (dhd != null) dhd.remove();
    }

    public void run() {
        if(portal.getState() == 4) {
            Location cpos = portal.getDhdNode();
                cpos.add(0, 0.3, 0);

            candle = loc.getWorld().spawnFallingBlock(Objects.requireNonNull(cpos),
                Material.BLACK_CANDLE.createBlockData());
                candle.setGravity(false);
                candle.setTicksLived(595);
                candle.setDropItem(false);

            assert portal.getDhdBlock() != null;
            dhd = loc.getWorld().spawnFallingBlock(node, portal.getDhdBlock());
                dhd.setGravity(false);
                dhd.setTicksLived(595);
                dhd.setDropItem(false);

            portal.getPortalFactory().getStructure().whileBlocked(portal);
        } else
            stop();

    }

}
