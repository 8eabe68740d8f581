package welbero.iotasphere.geoportals.animations;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Animation for priming
 */
public class PortalPrimedAnimation extends PortalAnimation {
    /**
     * Shows a floating soul torch on each run while the portal stays primed (state 1), and stops
     * on the first run in any other state.
     */
    private FallingBlock torch;
    private final Location node;

    public PortalPrimedAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct) {
        super(plugin, struct);
        node = struct.getActivationPoint();
        assert node != null;
        node.subtract(0, 0.5, 0);
    }

    @Override
    protected void onstop() {
        // Removes only the torch from the latest run; earlier ones expire on their own. There is
        // none when the first run already found another state.
        if (torch != null) torch.remove();
    }

    @Override
    public void run() {
        // state 1: portal is primed
        if (portal.getState() == 1) {
            torch = loc.getWorld().spawnFallingBlock(node, Material.SOUL_TORCH.createBlockData());
            torch.setGravity(false);
            // Close to the falling-block lifetime limit, so each torch expires within a few ticks
            // and the next run replaces it.
            torch.setTicksLived(595);
            torch.setDropItem(false);
            portal.getPortalFactory().getStructure().whilePrimed(portal);
        } else {
            stop();
        }
    }
}
