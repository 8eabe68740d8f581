// Stand-in of the Paper server: living entities (health, absorption, damage, death, line of sight).
package standin;

import java.util.ArrayList;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;

public class LivingImpl extends EntityImpl implements LivingEntity {
    final double maxHealth;
    double health, absorption;
    boolean invisible;

    LivingImpl(EntityType type, Location at, double width, double height, double maxHealth, UUID id) {
        super(type, at, width, height, id);
        this.maxHealth = health = maxHealth;
    }

    @Override public double getHealth() { return health; }
    @Override public double getAbsorptionAmount() { return absorption; }
    @Override public void setInvisible(boolean invisible) { this.invisible = invisible; }
    @Override public boolean isDead() { return super.isDead() || health <= 0; }

    /** Absorption is used up first; at 0 health the entity dies. Invulnerable entities take no damage. */
    @Override public void damage(double amount) {
        // Every call here deals its full amount; the game also lowers damage by armor and ignores
        // smaller hits during the invulnerability ticks after a hit.
        if (isDead() || invulnerable || amount <= 0) return;
        double absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        health = Math.max(0, health - (amount - absorbed));
        if (health <= 0) die();
    }

    /**
     * Removal here is immediate; in the game a dying entity stays for its death animation first.
     */
    void die() { remove(); }

    double eyeHeight() { return height * 0.85; }

    @Override public Location getEyeLocation() { return getLocation().add(0, eyeHeight(), 0); }

    /** Marches from the eyes along the look direction (yaw 0 = +Z, 90 = -X; pitch 90 = down). */
    @Override public RayTraceResult rayTraceEntities(int maxDistance, boolean ignoreBlocks) {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        double dx = -Math.sin(yr) * Math.cos(pr), dy = -Math.sin(pr), dz = Math.cos(yr) * Math.cos(pr);
        double ex = x, ey = y + eyeHeight(), ez = z;
        for (double d = 0; d <= maxDistance; d += 0.05) {
            double px = ex + dx * d, py = ey + dy * d, pz = ez + dz * d;
            if (!ignoreBlocks && !world.getBlockAt((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz)).isPassable())
                return null;
            for (EntityImpl e : new ArrayList<>(world.entities.values()))
                if (e != this && e.isValid() && e.contains(px, py, pz)) return new RayTraceResult(e);
        }
        return null;
    }

    public static final class Stand extends LivingImpl implements ArmorStand {
        Stand(Location at) { super(EntityType.ARMOR_STAND, at, 0.5, 1.975, 20, UUID.randomUUID()); }
    }

    public static final class PigImpl extends LivingImpl {
        PigImpl(Location at) { super(EntityType.PIG, at, 0.9, 0.9, 10, UUID.randomUUID()); }
    }

    public static final class Dragon extends LivingImpl implements EnderDragon {
        Dragon(Location at) { super(EntityType.ENDER_DRAGON, at, 16, 8, 200, UUID.randomUUID()); }
    }
}
