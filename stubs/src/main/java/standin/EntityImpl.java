// Stand-in of the Paper server: entities (position, box, tags, name), with dropped items, falling blocks and markers.
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Marker;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EntityImpl implements Entity {
    final UUID id;
    final EntityType type;
    final double width, height;
    final Set<String> tags = new HashSet<>();
    WorldImpl world;
    double x, y, z;
    float yaw, pitch;
    boolean removed, gravity = true, invulnerable, nameVisible;
    Component name;
    Vector velocity = new Vector(0, 0, 0);
    int ticksLived;

    EntityImpl(EntityType type, Location at, double width, double height, UUID id) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.id = id;
        place(at);
    }

    private void place(Location at) {
        if (at.getWorld() == null) throw new IllegalArgumentException("Location has no world");
        world = (WorldImpl) at.getWorld();
        x = at.getX();
        y = at.getY();
        z = at.getZ();
        yaw = at.getYaw();
        pitch = at.getPitch();
    }

    @Override public Location getLocation() { return new Location(world, x, y, z, yaw, pitch); }
    @Override public World getWorld() { return world; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isDead() { return removed; }
    @Override public boolean isValid() { return !isDead(); }
    @Override public Set<String> getScoreboardTags() { return tags; }
    @Override public void customName(Component name) { this.name = name; }
    @Override public void setCustomNameVisible(boolean visible) { nameVisible = visible; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    @Override public double getHeight() { return height; }

    @Override public void setTicksLived(int ticks) {
        if (ticks < 1) throw new IllegalArgumentException("Age must be at least 1 tick");
        ticksLived = ticks;
    }

    /** Moves the entity, into another world too; false when it is dead or removed. */
    @Override public boolean teleport(Location to) {
        if (isDead()) return false;
        WorldImpl from = world;
        place(to);
        if (from != world) {
            from.entities.remove(id);
            world.entities.put(id, this);
        }
        return true;
    }

    @Override public void remove() {
        removed = true;
        world.entities.remove(id);
    }

    /** Whether the entity's box meets the given box (touching edges do not count). */
    boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x - width / 2 < x2 && x + width / 2 > x1 && y < y2 && y + height > y1 && z - width / 2 < z2 && z + width / 2 > z1;
    }

    boolean contains(double px, double py, double pz) {
        return Math.abs(px - x) <= width / 2 && py >= y && py <= y + height && Math.abs(pz - z) <= width / 2;
    }

    /** One game tick of the entity's own life. */
    void tick() { ticksLived++; }

    @Override public boolean equals(Object o) { return o instanceof EntityImpl e && e.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return type + "{" + id + "}"; }

    public static final class ItemImpl extends EntityImpl implements Item {
        final ItemStack stack;

        ItemImpl(Location at, ItemStack stack) {
            super(EntityType.ITEM, at, 0.25, 0.25, UUID.randomUUID());
            this.stack = stack;
        }

        /** A copy of the dropped stack. */
        @Override public ItemStack getItemStack() { return stack.clone(); }

        /** Dropped items despawn after five minutes. */
        @Override void tick() {
            super.tick();
            if (ticksLived >= 6000) remove();
        }
    }

    public static final class FallingImpl extends EntityImpl implements FallingBlock {
        final BlockData data;
        boolean dropItem = true;

        FallingImpl(Location at, BlockData data) {
            super(EntityType.FALLING_BLOCK, at, 0.98, 0.98, UUID.randomUUID());
            this.data = data;
        }

        @Override public void setDropItem(boolean drop) { dropItem = drop; }

        /** A falling block that has not landed is gone once it has lived over 600 ticks. */
        @Override void tick() {
            // Velocity and gravity are stored but never applied in this stub, so a falling block
            // never lands and always ends this way; in the game it falls and places its block on
            // landing.
            super.tick();
            if (ticksLived <= 600) return;
            remove();
            if (dropItem && data.getMaterial() != org.bukkit.Material.AIR) world.dropItem(getLocation(), new ItemStack(data.getMaterial()));
        }
    }

    public static final class MarkerImpl extends EntityImpl implements Marker {
        MarkerImpl(Location at) { super(EntityType.MARKER, at, 0, 0, UUID.randomUUID()); }
    }
}
