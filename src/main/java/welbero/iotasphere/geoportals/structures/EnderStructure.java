/*
 * Builds the Ender portal Structure from the bundled structures/ender.mcstruct resource and
 * attaches two particle effects: soul fire flames for the primed state and plain flames for the
 * outbound state.
 */
package welbero.iotasphere.geoportals.structures;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Structure;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class EnderStructure {
    /**
     * Draws a square outline half a block above the portal location. It uses four points one block
     * away along +z, -z, +x and -x, each with 25 particles spread 0.45 along the axis that point
     * is not offset on, so each side is roughly 0.9 blocks wide.
     */
    private static void onWhilePrimed(PortalStructure portal) {
        Location location = portal.getLocation();
        World world = location.getWorld();
        Location left = location.clone();
        Location right = location.clone();
        Location up = location.clone();
        Location down = location.clone();
        left.add(0, 0.5, 1);
        right.add(0, 0.5, -1);
        up.add(1, 0.5, 0);
        down.add(-1, 0.5, 0);
        world.spawnParticle(Particle.SOUL_FIRE_FLAME, left, 25, 0.45, 0, 0, 0.005, null, false);
        world.spawnParticle(Particle.SOUL_FIRE_FLAME, right, 25, 0.45, 0, 0, 0.005, null, false);
        world.spawnParticle(Particle.SOUL_FIRE_FLAME, up, 25, 0, 0, 0.45, 0.005, null, false);
        world.spawnParticle(Particle.SOUL_FIRE_FLAME, down, 25, 0, 0, 0.45, 0.005, null, false);
    }

    /**
     * Draws the same outline as the primed effect, but with flame particles, so the two states
     * differ only in colour.
     */
    private static void onWhileOutbound(PortalStructure portal) {
        Location location = portal.getLocation();
        World world = location.getWorld();
        Location left = location.clone();
        Location right = location.clone();
        Location up = location.clone();
        Location down = location.clone();
        left.add(0, 0.5, 1);
        right.add(0, 0.5, -1);
        up.add(1, 0.5, 0);
        down.add(-1, 0.5, 0);
        world.spawnParticle(Particle.FLAME, left, 25, 0.45, 0, 0, 0.005, null, false);
        world.spawnParticle(Particle.FLAME, right, 25, 0.45, 0, 0, 0.005, null, false);
        world.spawnParticle(Particle.FLAME, up, 25, 0, 0, 0.45, 0.005, null, false);
        world.spawnParticle(Particle.FLAME, down, 25, 0, 0, 0.45, 0.005, null, false);
    }

    public static Structure getStructure(@NotNull JavaPlugin plugin) {
        Structure ender = Structure.frominternalfile(plugin, "structures/ender.mcstruct");
        // If loading returns null and assertions are disabled, the next line throws a
        // NullPointerException instead.
        assert ender != null;
        ender.onWhilePrimed(EnderStructure::onWhilePrimed);
        ender.onWhileOutbound(EnderStructure::onWhileOutbound);
        return ender;
    }
}
