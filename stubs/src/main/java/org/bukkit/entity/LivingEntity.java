// Stand-in of the Paper API: org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.RayTraceResult;

public interface LivingEntity extends Entity {
    double getHealth();
    double getAbsorptionAmount();
    void damage(double amount);
    Location getEyeLocation();
    void setInvisible(boolean invisible);
    /** The first entity along the line of sight within maxDistance; blocks stop the trace unless ignored. */
    RayTraceResult rayTraceEntities(int maxDistance, boolean ignoreBlocks);
}
