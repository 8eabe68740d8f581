// Stand-in of the Paper API: org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    Location getLocation();
    World getWorld();
    UUID getUniqueId();
    boolean isDead();
    boolean isValid();
    boolean teleport(Location location);
    void remove();
    Set<String> getScoreboardTags();
    void customName(Component name);
    void setCustomNameVisible(boolean visible);
    void setGravity(boolean gravity);
    void setInvulnerable(boolean invulnerable);
    void setTicksLived(int ticks);
    void setVelocity(Vector velocity);
    double getHeight();
}
