// Stand-in of the Paper API: org.bukkit.Location, a mutable position in a world with value equality.
package org.bukkit;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import standin.WorldImpl;

public class Location implements Cloneable {
    private final World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public void setY(double y) { this.y = y; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }

    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location subtract(double x, double y, double z) { return add(-x, -y, -z); }

    public double distance(Location o) {
        if (o == null || o.world == null || world == null)
            throw new IllegalArgumentException("Cannot measure distance to a null world");
        if (!o.world.equals(world))
            throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + o.world.getName());
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    public Vector toVector() { return new Vector(x, y, z); }

    /** The block corner; yaw and pitch are kept. */
    public Location toBlockLocation() { return new Location(world, getBlockX(), getBlockY(), getBlockZ(), yaw, pitch); }

    /** The block centre; yaw and pitch are kept. */
    public Location toCenterLocation() { return new Location(world, getBlockX() + 0.5, getBlockY() + 0.5, getBlockZ() + 0.5, yaw, pitch); }

    /**
     * Casts the world to WorldImpl, so a Location in any other World throws ClassCastException
     * here, unlike Bukkit, which asks the world itself.
     */
    public Chunk getChunk() { return ((WorldImpl) world).getChunkAt(getBlockX() >> 4, getBlockZ() >> 4); }

    public Block getBlock() { return ((WorldImpl) world).getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    /** Entities whose bounding box meets the box reaching x, y, z from this location. */
    public Collection<Entity> getNearbyEntities(double x, double y, double z) { return world.getNearbyEntities(this, x, y, z); }

    public Collection<Player> getNearbyPlayers(double radius) {
        return getNearbyEntities(radius, radius, radius).stream().filter(e -> e instanceof Player)
                .map(e -> (Player) e).collect(Collectors.toList());
    }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    /**
     * Coordinates compare with ==, so 0.0 equals -0.0 and NaN never equals itself, unlike Bukkit,
     * which compares the bit patterns.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(l.world, world) && l.x == x && l.y == y && l.z == z
                && l.yaw == yaw && l.pitch == pitch;
    }

    /**
     * Adding 0.0 turns -0.0 into 0.0, so locations that equals counts as equal also hash alike.
     */
    @Override public int hashCode() { return Objects.hash(world, x + 0.0, y + 0.0, z + 0.0, yaw + 0f, pitch + 0f); }

    @Override public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
