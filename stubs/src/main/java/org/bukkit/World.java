// Stand-in of the Paper API: org.bukkit.World.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.audience.Audience;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only a small part of Paper's World, so calls to its other methods will not compile
 * against this stub.
 */
public interface World extends RegionAccessor, WorldInfo, Audience {
    UUID getUID();
    Location getSpawnLocation();
    BiomeProvider getBiomeProvider();
    List<Entity> getEntities();
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    BlockData getBlockData(Location location);
    void setBlockData(Location location, BlockData data);
    Item dropItem(Location location, ItemStack item);
    Entity spawnEntity(Location location, EntityType type);
    FallingBlock spawnFallingBlock(Location location, BlockData data);
    <T> T getGameRuleValue(GameRule<T> rule);
    <T> boolean setGameRule(GameRule<T> rule, T value);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                           double offsetZ, double extra, T data, boolean force);
}
