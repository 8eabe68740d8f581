// Stand-in of the Paper API: org.bukkit.entity.EnderDragon.
package org.bukkit.entity;

public interface EnderDragon extends LivingEntity {
}
