// Stand-in of the Paper API: org.bukkit.entity.FallingBlock.
package org.bukkit.entity;

public interface FallingBlock extends Entity {
    void setDropItem(boolean drop);
}
