/*
 * A scheduled task that checks the item in one player's main hand and, if that item is the portal
 * spawn egg, asks the event manager to start showing the egg's bounding box. The item counts as
 * the egg only if it is a shulker spawn egg whose display name is light purple and reads exactly
 * "Portal". Nothing happens unless the manager's config turns on show_spawn_egg_bounding_box.
 */
package welbero.iotasphere.geoportals;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

class PlayerPickupSpawnEggCheck extends BukkitRunnable {

    private final Portals manager;
    private final EventManager event_manager;
    private final Player target;

    public PlayerPickupSpawnEggCheck(@NotNull Portals manager, @NotNull EventManager event_manager, @NotNull Player player) {
        this.manager = manager;
        this.event_manager = event_manager;
        this.target = player;
    }

    @Override
    public void run() {
        // If the player is no longer valid, for example after logging out, the run does nothing.
        if (target.isValid()) {
            ItemStack item = target.getInventory().getItemInMainHand();
            // Leaving early when there is no item meta avoids calling displayName on null.
            if (item.getItemMeta() == null) {
                return;
            }
            Component display_name = item.getItemMeta().displayName();
            if (display_name != null) {
                if (item.getType().equals(Material.SHULKER_SPAWN_EGG)) {
                    if (display_name.color() == NamedTextColor.LIGHT_PURPLE) {
                        // Plain-text serialization drops formatting, which is why the colour is
                        // checked on its own above; the text match is exact and case-sensitive.
                        if (PlainTextComponentSerializer.plainText().serialize(display_name).equals("Portal")) {
                            // The flag is read on every run, so a change to the config takes
                            // effect on the next check.
                            if (manager.config.show_spawn_egg_bounding_box) {
                                event_manager.addSpawnEggDisplayBoundsRunner(target);
                            }
                        }
                    }
                }
            }
        }
    }
}
