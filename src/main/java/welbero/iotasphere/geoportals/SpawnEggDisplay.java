package welbero.iotasphere.geoportals;

import java.util.HashMap;

import welbero.iotasphere.geoportals.lambdainterface.PortalConditionalInterface;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SpawnEggDisplay is a runner that shows a player the bounding box of the portal structure
 * that would be generated at a spawn egg entity, or at the player while holding a portal spawn egg.
 */
class SpawnEggDisplay extends BukkitRunnable {
    private final EventManager event_manager;
    private final Portals manager;
    private final Entity egg;
    private final Player src;
    /**
     * Constructs SpawnEggDisplay instance that tracks the player itself
     * note: this is the same as the other constructor with a null egg
     * @param event_manager event_manager
     * @param manager Portals instance
     * @param player player the bounding box is shown for
     */
    public SpawnEggDisplay(@NotNull EventManager event_manager, @NotNull Portals manager, @NotNull Player player) {
        this.event_manager = event_manager;
        this.manager = manager;
        this.egg = null;
        this.src = player;
    }
    /**
     * Constructs SpawnEggDisplay instance that tracks a spawn egg entity
     * @param event_manager event_manager
     * @param manager Portals instance
     * @param player player the bounding box is shown for
     * @param egg egg to track
     */
    public SpawnEggDisplay(@NotNull EventManager event_manager, @NotNull Portals manager, @NotNull Player player, @Nullable Entity egg) {
        this.event_manager = event_manager;
        this.manager = manager;
        this.egg = egg;
        this.src = player;
    }
    @Override
    public void run() {
        // Check if runner should be killed:
        if ((this.egg != null && !this.egg.isValid()) || !this.src.isValid() || !this.manager.config.show_spawn_egg_bounding_box) {
            this.cancel();
            // The runner is registered under the egg when one is tracked and under the player
            // otherwise, so removal must use the same key.
            this.event_manager.removeSpawnEggDisplayBoundsRunner(this.egg == null ? this.src : this.egg);
            return;
        }
        // Check if player and egg are far away, if they are: don't render bounding box
        if (this.egg != null && (!this.egg.getWorld().equals(this.src.getWorld()) || this.egg.getLocation().distance(this.src.getLocation()) > 25)) {
            // A distant egg, or one in another world, only skips this tick's drawing, and the
            // runner stays scheduled.
            return;
        }
        // If no egg is tracked, check the ItemStack in the player's hand (if it is not the portal spawn egg, ask the EventManager to remove this runner)
        if (this.egg == null) {
            ItemStack item = this.src.getInventory().getItemInMainHand();
            if (item.getItemMeta() == null) { return; }

            Component display_name = item.getItemMeta().displayName();
            // The held item counts as a portal egg only if it is a shulker spawn egg named exactly
            // "Portal" in light purple.
            if (display_name == null
                    || !item.getType().equals(Material.SHULKER_SPAWN_EGG)
                    || display_name.color() != NamedTextColor.LIGHT_PURPLE
                    || !PlainTextComponentSerializer.plainText().serialize(display_name).equals("Portal")
                    || !this.manager.config.show_spawn_egg_bounding_box)
            { this.cancel(); this.event_manager.removeSpawnEggDisplayBoundsRunner(this.src); return; }
        }
        // Use egg coordinates if such a coordinate is not null, otherwise use player coordinate
        Entity target = this.egg == null ? this.src : this.egg;
        // Grab condition-to-factory map (where each key is a conditional interface and its
        // corresponding value is a `PortalGenerator` with a registered condition)
        HashMap<PortalConditionalInterface, PortalGenerator> factories = this.manager.getFactoryMap();
        // Grab the entity's location, center it, and set its y value to the block y of the entity location
        Location location = target.getLocation().toCenterLocation();
        // X and z sit at the block centre, and y at the block floor, e.g. (10.3, 64.7, -2.8)
        // becomes (10.5, 64.0, -2.5).
        location.setY(target.getLocation().toBlockLocation().getY());
        // Rotation always follows the player's facing, even when an egg is tracked.
        float yaw = this.src.getLocation().getYaw();
        float rot = 0;
        // Facing south (also the default)
        if ((yaw >= -45 && yaw <= 45) || (yaw >= 315 && yaw <= 360) || (yaw >= -359 && yaw <= -315) || (yaw >= -45 && yaw <= 0)) {
            rot = 0;
        }
        // Facing west
        else if ((yaw >= 45 && yaw <= 135) || (yaw >= -315 && yaw <= -225)) {
            rot = 90;
        }
        // Facing north
        else if ((yaw >= 135 && yaw <= 225) || (yaw >= -225 && yaw <= -135)) {
            rot = 180;
        }
        // Facing east
        else if ((yaw >= 225 && yaw <= 315) || (yaw >= -135 && yaw <= -45)) {
            rot = 270;
        }
        // Only the first generator whose condition holds is shown. HashMap order is unspecified,
        // so when several conditions hold, which one wins is not fixed.
        for (PortalConditionalInterface cond: factories.keySet()) {
            if (!cond.operation(this.manager.getPlugin().getServer(), location)) { continue; }

            location.setYaw(rot);
            factories.get(cond).getStructure().showBoundingBox(location);
            break;
        }
    }
}
