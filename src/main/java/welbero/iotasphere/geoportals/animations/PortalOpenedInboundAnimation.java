/*
 * While the portal is in state 3, each run spawns a redstone torch below the activation point and
 * 250 dust particles across the event horizon, then calls the structure's whileOpenInbound hook.
 * Any other state stops the task, and onstop removes the latest torch. The particle color comes
 * from the allow_duplex config flag, which is read on every run.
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

public class PortalOpenedInboundAnimation extends PortalAnimation {

    private final Location node;
    private final World world;
    private FallingBlock torch;

    public PortalOpenedInboundAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct) {
        super(plugin, struct);
        node = struct.getActivationPoint();
        assert node != null;
        // The 0.5 offset is applied once here, not per run.
        node.subtract(0, 0.5, 0);
        world = node.getWorld();
    }

    @Override
    protected void onstop() {
        // There is no torch when the first run already found another state.
        if (torch != null) torch.remove();
    }

    @Override
    public void run() {
        if(portal.getState() == 3) {
            torch = world.spawnFallingBlock(node, Material.REDSTONE_TORCH.createBlockData());
            torch.setGravity(false);
            torch.setTicksLived(599);
            torch.setDropItem(false);

            Location loc = portal.getLocation();
            // Half of the configured horizon size is used as the particle spread on each spread
            // axis.
            double size = portal.getPortalFactory().getStructure().getEventHorizonSize() / 2.0;
            assert loc != null;
            double sizex = (loc.getYaw() == 0 || loc.getYaw() == 180) ? size : 0;
            // Only exact yaws of 0 or 180 spread along X, and 90 or 270 along Z. For example, size
            // 4 at yaw 90 gives offsets (0, 2, 2). Any other yaw leaves both horizontal spreads at
            // 0, so the particles spread only vertically.
            double sizez = (loc.getYaw() == 90 || loc.getYaw() == 270) ? size : 0;

            // Green when duplex travel is allowed, orange otherwise
            Color color;
            if(portal.getPortalFactory().getManager().config.allow_duplex) {
                color = Color.fromRGB(0, 255, 102);
            } else {
                color = Color.fromRGB(255, 102, 0);
            }

            world.spawnParticle(Particle.DUST_COLOR_TRANSITION, Objects.requireNonNull(portal.getEventHorizon()), 250,
                sizex, size, sizez, 0.5, new Particle.DustTransition(color, color, 1f), false);

            portal.getPortalFactory().getStructure().whileOpenInbound(portal);
        } else
            stop();

    }
}
