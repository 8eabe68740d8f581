/*
 * Builds a shulker spawn egg named "Portal" with a hidden enchantment glint, drops it as an item
 * at the sending entity's position, then tells the sender it was given. Senders that are not
 * living entities get nothing.
 */
package welbero.iotasphere.geoportals.commands.general;

import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GiveSpawnEggCommand extends CommandBase {
	public GiveSpawnEggCommand(@NotNull JavaPlugin plugin, @NotNull String name) {
		super(plugin, name);
		
		register();
	}

	@Override
	protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
		
		
		if (sender instanceof LivingEntity) {
			LivingEntity src = (LivingEntity) sender;
			Location loc = src.getLocation();
			// add changes loc in place, raising the drop point by half the entity's height, so a
			// 1.8-tall player gets the egg about 0.9 above its feet.
			loc.add(0, src.getHeight() / 2, 0);
			ItemStack spawn_egg_type = new ItemStack(Material.SHULKER_SPAWN_EGG, 1);
			ItemMeta data = spawn_egg_type.getItemMeta();
			data.displayName(Component.text("Portal").color(NamedTextColor.LIGHT_PURPLE));
			spawn_egg_type.setItemMeta(data);
			
			// The enchantment is applied after setItemMeta, because setting the earlier-fetched
			// meta afterwards would replace the item's enchantments; HIDE_ENCHANTS keeps the glint
			// but hides the Mending line.
			spawn_egg_type.addUnsafeEnchantment(Enchantment.MENDING, 1);
			spawn_egg_type.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			
			src.getWorld().dropItem(loc, spawn_egg_type);
			PortalsConsole.sendMessage(sender, Component.text("Given x1 ").color(NamedTextColor.WHITE)
														.append(Component.text("Portal").color(NamedTextColor.LIGHT_PURPLE))
														.append(Component.text(" spawn egg").color(NamedTextColor.WHITE)));
			
			return true;
		} else {
			// Non-living senders such as the console receive no egg and no message.
			return true;
		}
	}
}
