/*
 * While the portal is in state 2, each run spawns a plain torch half a block below the activation
 * point and 250 fixed-blue dust particles across the event horizon, then calls the structure's
 * whileOpenOutbound hook. Another state stops the task, and onstop removes the torch from the
 * latest run.
 */
package welbero.iotasphere.geoportals.animations;

import java.util.Objects;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class PortalOpenedOutboundAnimation extends PortalAnimation {

    private final Location node;
    private final World world;
    /**
     * Replaced by each run; torches from earlier runs are not tracked here.
     */
    private FallingBlock torch;

    public PortalOpenedOutboundAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct) {
        super(plugin, struct);
        node = struct.getActivationPoint();
        assert node != null;
        node.subtract(0, 0.5, 0);
        world = node.getWorld();
    }

    @Override
    protected void onstop() {
        // There is no torch when the first run already found another state.
        if (torch != null) torch.remove();
    }

    public void run() {
        if(portal.getState() == 2) {
            torch = world.spawnFallingBlock(node, Material.TORCH.createBlockData());
            torch.setGravity(false);
            torch.setTicksLived(599);
            torch.setDropItem(false);

            Location loc = portal.getLocation();
            double size = portal.getPortalFactory().getStructure().getEventHorizonSize() / 2.0;
            assert loc != null;
            double sizex = (loc.getYaw() == 0 || loc.getYaw() == 180) ? size : 0;
            // The spread axis follows yaw: 0 or 180 uses X, and 90 or 270 uses Z. For example,
            // size 6 at yaw 0 gives (3, 3, 0). Other yaws spread only vertically.
            double sizez = (loc.getYaw() == 90 || loc.getYaw() == 270) ? size : 0;

            world.spawnParticle(Particle.DUST_COLOR_TRANSITION, Objects.requireNonNull(portal.getEventHorizon()), 250,
                sizex, size, sizez, 0.5,
                new Particle.DustTransition(Color.fromRGB(0, 153, 255), Color.fromRGB(0, 153, 255), 1f),
                false);

            portal.getPortalFactory().getStructure().whileOpenOutbound(portal);
        } else
            stop();

    }
}
