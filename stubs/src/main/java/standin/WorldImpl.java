// Stand-in of the Paper server: a world holding blocks by position, entities, game rules and effect counters.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.kyori.adventure.sound.SoundStop;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class WorldImpl implements World, Printer {
    final ServerImpl server;
    final String name;
    final NamespacedKey key;
    final UUID uid;
    final Biome biome;
    final Map<Pos, BlockData> blocks = new HashMap<>();
    final Map<UUID, EntityImpl> entities = new LinkedHashMap<>();
    final Map<GameRule<?>, Object> rules = new HashMap<>(Map.of(GameRule.DO_TILE_DROPS, true, GameRule.SHOW_DEATH_MESSAGES, true));
    final Set<List<Integer>> forcedChunks = new HashSet<>();
    /** spawnParticle, playSound and stopSound calls so far. */
    public int particles, sounds, stoppedSounds;

    record Pos(int x, int y, int z) {}

    WorldImpl(ServerImpl server, String name, String dimension, Biome biome) {
        this.server = server;
        this.name = name;
        this.key = new NamespacedKey(NamespacedKey.MINECRAFT, dimension);
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.biome = biome;
    }

    @Override public String getName() { return name; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public UUID getUID() { return uid; }
    /**
     * Always 0.5, 64, 0.5, unlike Bukkit, which returns the world's stored spawn point.
     */
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    /** None, as for the vanilla worlds. */
    @Override public BiomeProvider getBiomeProvider() { return null; }
    @Override public ServerImpl server() { return server; }
    @Override public String label() { return "world " + name; }

    public BlockData blockData(int x, int y, int z) {
        BlockData d = blocks.get(new Pos(x, y, z));
        // Unset positions read as AIR, so the world has no generated terrain.
        return d == null ? Material.AIR.createBlockData() : d.clone();
    }

    /** Sets a block (AIR clears it); no event. */
    public void setBlock(int x, int y, int z, BlockData data) {
        if (data.getMaterial() == Material.AIR) blocks.remove(new Pos(x, y, z));
        else blocks.put(new Pos(x, y, z), data.clone());
    }

    public Block getBlockAt(int x, int y, int z) { return new BlockAt(this, x, y, z); }
    public ChunkAt getChunkAt(int x, int z) { return new ChunkAt(this, x, z); }

    @Override public BlockData getBlockData(Location l) { return blockData(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public void setBlockData(Location l, BlockData data) { setBlock(l.getBlockX(), l.getBlockY(), l.getBlockZ(), data); }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    @Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.values().stream().filter(cls::isInstance).map(cls::cast).collect(Collectors.toList());
    }

    /** Entities whose bounding box meets the box reaching x, y, z around the location. */
    @Override public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        return entities.values().stream().filter(e -> e.intersects(l.getX() - x, l.getY() - y, l.getZ() - z,
                l.getX() + x, l.getY() + y, l.getZ() + z)).collect(Collectors.toList());
    }

    <E extends EntityImpl> E add(E entity) {
        entities.put(entity.id, entity);
        return entity;
    }

    @Override public Item dropItem(Location l, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) throw new IllegalArgumentException("Cannot drop air");
        return add(new EntityImpl.ItemImpl(at(l), item.clone()));
    }

    @Override public Entity spawnEntity(Location l, EntityType type) {
        return add(switch (type) {
            case ARMOR_STAND -> new LivingImpl.Stand(at(l));
            case PIG -> new LivingImpl.PigImpl(at(l));
            case ENDER_DRAGON -> new LivingImpl.Dragon(at(l));
            case MARKER -> new EntityImpl.MarkerImpl(at(l));
            // Only these four types can be spawned, while Bukkit spawns any spawnable type.
            default -> throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        });
    }

    @Override public FallingBlock spawnFallingBlock(Location l, BlockData data) {
        return add(new EntityImpl.FallingImpl(at(l), data.clone()));
    }

    /** The location moved into this world. */
    private Location at(Location l) { return new Location(this, l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.get(rule); }

    @Override public <T> boolean setGameRule(GameRule<T> rule, T value) {
        if (value == null) throw new IllegalArgumentException("Game rule value must not be null");
        rules.put(rule, value);
        return true;
    }

    /**
     * Sound and particle calls only bump counters, and nothing reaches players.
     */
    @Override public void playSound(Location l, Sound sound, float volume, float pitch) { sounds++; }
    @Override public void playSound(Location l, Sound sound, SoundCategory category, float volume, float pitch) { sounds++; }
    @Override public void stopSound(@NotNull SoundStop stop) { stoppedSounds++; }

    @Override public <T> void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY,
                                            double offsetZ, double extra, T data, boolean force) {
        Class<?> type = particle.getDataType();
        if (type == Void.class ? data != null : !type.isInstance(data))
            throw new IllegalArgumentException("data should be " + type + " got " + (data == null ? null : data.getClass()));
        particles++;
    }

    @Override public String toString() { return "CraftWorld{name=" + name + "}"; }

    public record BlockAt(WorldImpl world, int x, int y, int z) implements Block {
        @Override public Material getType() { return world.blockData(x, y, z).getMaterial(); }
        @Override public Location getLocation() { return new Location(world, x, y, z); }
        /**
         * One biome for the whole world, fixed at construction.
         */
        @Override public Biome getBiome() { return world.biome; }
        @Override public boolean isPassable() { return !getType().isCollidable(); }
    }

    public record ChunkAt(WorldImpl world, int x, int z) implements Chunk {
        @Override public void setForceLoaded(boolean forced) {
            if (forced) world.forcedChunks.add(List.of(x, z));
            else world.forcedChunks.remove(List.of(x, z));
        }
    }
}
