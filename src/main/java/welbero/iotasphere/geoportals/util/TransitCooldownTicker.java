/*
 * Tracks transit cooldowns per entity in a static map that ties each entity to a one-shot task run
 * 100 ticks later. applyCooldown cancels any pending task for the entity before it stores a new
 * one, so calling it again restarts the full 100 ticks. run removes the entry when the delay
 * passes, and cancelCooldown ends it early.
 */
package welbero.iotasphere.geoportals.util;

import java.util.HashMap;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 *  Keeps an entity on a transit cooldown for 100 ticks.
 */
public class TransitCooldownTicker extends BukkitRunnable {

    private final Entity entity;

    /**
     * Shared by every instance, with one pending ticker per entity.
     */
    private static final HashMap<Entity, TransitCooldownTicker> cooldown = new HashMap<>();

    private TransitCooldownTicker(JavaPlugin plugin, Entity entity) {
        this.entity = entity;
        // Scheduling happens inside the constructor, so creating a ticker also starts its delay.
        runTaskLater(plugin, 100);
    }

    public static void cancelCooldown(Entity entity) {
        TransitCooldownTicker ticker = cooldown.remove(entity);
        if (ticker != null)
            ticker.cancel();
    }

    public static boolean hasCooldown(Entity entity) {
        return cooldown.containsKey(entity);
    }

    public static void applyCooldown(JavaPlugin plugin, Entity entity) {
        TransitCooldownTicker ticker = cooldown.get(entity);
        if (ticker != null)
            ticker.cancel();
        cooldown.put(entity, new TransitCooldownTicker(plugin, entity));
    }

    public void run() {
        // Since applyCooldown cancels a replaced ticker, an older task never runs to remove a
        // newer entry.
        cooldown.remove(entity);
    }
}
