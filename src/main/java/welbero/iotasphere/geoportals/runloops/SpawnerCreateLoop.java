/*
 * Turns a dropped end crystal into a shulker spawn egg named Portal when it rests on a respawn
 * anchor beside a dropped diamond, prismarine crystals and an ender pearl. Each run scans the item
 * entities of every world the server returns for end crystals. For each crystal it checks the
 * items in a small box around it and the block beneath it. When all of them match, it removes the
 * anchor, the crystal and the ingredient items, then drops the egg upward.
 */
package welbero.iotasphere.geoportals.runloops;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.Portals;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class SpawnerCreateLoop extends BukkitRunnable {
    private final Portals manager;

    public SpawnerCreateLoop(@NotNull Portals manager) {
        super();
        this.manager = manager;
    }

    public void run() {
        for (World world: this.manager.getPlugin().getServer().getWorlds()) {
            // Get end crystals
            HashSet<Item> items = world.getEntitiesByClass(Item.class).stream()
                    .filter(i -> i.getItemStack().getType().equals(Material.END_CRYSTAL))
                    .collect(Collectors.toCollection(HashSet::new));

            for (Item item : items) {
                // Find respawn anchors
                Location below = item.getLocation().toBlockLocation();
                below.subtract(0, 1, 0);
                // The box has half-extents of 0.5, 0.25 and 0.5 around the crystal; it includes
                // the crystal's own entity, whose type matches none of the three ingredients.
                ArrayList<Item> nearby_items = world.getNearbyEntities(item.getLocation(), 0.5, 0.25, 0.5).stream()
                        .filter(i -> i instanceof Item)
                        .map(i -> (Item)i)
                        .collect(Collectors.toCollection(ArrayList::new));
                // This list runs parallel to nearby_items, so index i of both refers to the same
                // entity, which the removal loop below relies on.
                ArrayList<Material> nearby = nearby_items.stream()
                        .map(i -> i.getItemStack().getType())
                        .collect(Collectors.toCollection(ArrayList::new));
                if (nearby.contains(Material.DIAMOND) && nearby.contains(Material.PRISMARINE_CRYSTALS) &&
                        nearby.contains(Material.ENDER_PEARL) &&
                        world.getBlockData(below).getMaterial().equals(Material.RESPAWN_ANCHOR)) {
                    // Despawn everything
                    world.setBlockData(below, Material.AIR.createBlockData());
                    item.remove();
                    // Each matching entity is removed whole, so a stack of several diamonds is
                    // consumed in full; other items in the box stay.
                    for (int i = 0; i < nearby_items.size(); i++) {
                        Item near = nearby_items.get(i);
                        if (nearby.get(i).equals(Material.DIAMOND) || nearby.get(i).equals(Material.PRISMARINE_CRYSTALS) ||
                                nearby.get(i).equals(Material.ENDER_PEARL)) {
                            near.remove();
                        }
                    }
                    // Spawn the portal egg
                    ItemStack spawn_egg_type = new ItemStack(Material.SHULKER_SPAWN_EGG);
                    ItemMeta data = spawn_egg_type.getItemMeta();
                    data.displayName(Component.text("Portal").color(NamedTextColor.LIGHT_PURPLE));
                    spawn_egg_type.setItemMeta(data);
                    // Mending, with the enchantment line hidden, gives the egg the enchanted glint
                    // and no visible enchantment text.
                    spawn_egg_type.addUnsafeEnchantment(Enchantment.MENDING, 1);
                    spawn_egg_type.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    Item dropped= world.dropItem(item.getLocation().toCenterLocation(), spawn_egg_type);
                    dropped.setVelocity(new Vector(0, 0.25, 0));
                }
            }
        }
    }
}
