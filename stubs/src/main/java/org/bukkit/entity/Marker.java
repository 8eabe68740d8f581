// Stand-in of the Paper API: org.bukkit.entity.Marker.
package org.bukkit.entity;

public interface Marker extends Entity {
}
