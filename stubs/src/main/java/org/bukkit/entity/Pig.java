// Stand-in of the Paper API: org.bukkit.entity.Pig.
package org.bukkit.entity;

public interface Pig extends LivingEntity {
}
