/*
 * Repeating display for a portal in state 5. Each run spawns a gravity-free redstone torch at the
 * DHD node and a DHD block copy at the activation point moved to the given Y, then calls the
 * structure's whileLocked hook. A run that finds another state stops the task, and onstop removes
 * the latest pair.
 */
package welbero.iotasphere.geoportals.animations;

import java.util.Objects;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class PortalLockedAnimation extends PortalAnimation {

    private final Location node;
    /**
     * Overwritten by every run, so they refer only to the newest entities.
     */
    private FallingBlock dhd, torch;

    public PortalLockedAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure portal, double y_level) {
        super(plugin, portal);
        node = portal.getActivationPoint();
        assert node != null;
        node.setY(y_level);
    }

    @Override
    protected void onstop() {
        // Only the torch and DHD copy spawned by the most recent run are removed here; nothing
        // was spawned when the first run already found another state.
        if (torch != null) torch.remove();
        if (dhd != null) dhd.remove();
    }

    public void run() {
        // Because the state is checked on every run, the task ends itself on the first run after
        // the portal leaves state 5.
        if(portal.getState() == 5) {
            torch = loc.getWorld().spawnFallingBlock(Objects.requireNonNull(portal.getDhdNode()),
                Material.REDSTONE_TORCH.createBlockData());
                torch.setGravity(false);
                torch.setTicksLived(595);
                torch.setDropItem(false);

            assert portal.getDhdBlock() != null;
            dhd = loc.getWorld().spawnFallingBlock(node, portal.getDhdBlock());
                dhd.setGravity(false);
                dhd.setTicksLived(595);
                dhd.setDropItem(false);

            portal.getPortalFactory().getStructure().whileLocked(portal);
        } else
            stop();

    }
}
