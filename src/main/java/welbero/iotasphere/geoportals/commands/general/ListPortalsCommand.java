/*
 * Answers a listing command with one chat line per known portal, grouped by world, each line
 * showing the portal's identifier, block coordinates and current state. When the sender is an
 * entity, its own world is listed first. Each world's portals are taken from the Portals manager
 * and sorted before they are formatted. All lines are appended into one component and sent as a
 * single message.
 */
package welbero.iotasphere.geoportals.commands.general;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.SubCommand;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListPortalsCommand extends CommandBase {
	private final Portals manager;
	public ListPortalsCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
		super(plugin, name);
		this.manager = manager;
		
		register();
	}
	
	@NotNull
	private static Component stateToString(byte state) {
		return switch (state) {
			case -1 -> Component.text("SWITCHING").color(NamedTextColor.GRAY);
			case 0 -> Component.text("IDLE").color(NamedTextColor.LIGHT_PURPLE);
			case 1 -> Component.text("PRIMED").color(NamedTextColor.GOLD);
			case 2 -> Component.text("OUTBOUND").color(NamedTextColor.GREEN);
			case 3 -> Component.text("INBOUND").color(NamedTextColor.AQUA);
			case 4 -> Component.text("BLOCKED").color(NamedTextColor.RED);
			case 5 -> Component.text("LOCKED").color(NamedTextColor.RED);
			default -> throw new IllegalStateException(String.format("Unknown portal state: %d", state));
		};
	}

	@Override
	protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
		Component msg = Component.text("");
		Entity src = (sender instanceof Entity e ? e : null);
		// An entity sender starts the list with its own world, and the next line appends the other
		// worlds in server order without repeating it. Non-entity senders get all worlds in server
		// order.
		ArrayList<World> worlds = (src == null ? new ArrayList<>() : new ArrayList<>(List.of(src.getWorld())));
		        worlds.addAll(src == null ? plugin.getServer().getWorlds() : plugin.getServer().getWorlds().stream().filter(w -> !w.equals(src.getWorld())).collect(Collectors.toCollection(ArrayList::new)));
		for (World world : worlds) {
			String wname = world.getKey().getKey();
			TextColor wcolor = this.manager.getWorldColor(world);
			// Turns the key's path into a title for the hover text, for example the_nether becomes
			// The Nether.
			wname = Arrays.stream(wname.split("_")).map(s -> s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1)).collect(Collectors.joining(" "));
			// Collecting into a TreeSet orders portals by PortalStructure's natural ordering;
			// portals without a location are dropped here.
			TreeSet<PortalStructure> portals = this.manager.getPortals().stream().filter(p -> p.getLocation() != null && p.getLocation().getWorld().equals(world)).collect(Collectors.toCollection(TreeSet::new));
			for (PortalStructure portal : portals) {
				if (portal.getLocation() == null)
					continue;
				// Coordinates come from the DHD node snapped to its block, not from the portal
				// location; a portal without a DHD node throws NullPointerException.
				Location location = Objects.requireNonNull(portal.getDhdNode()).toBlockLocation();
				Component title = Component.text("[ ").color(wcolor)
												.hoverEvent(HoverEvent.showText(
														Component.text("Dimension: ").color(NamedTextColor.GRAY)
																.append(Component.text(wname).color(wcolor))
												)).append(Component.text("Portal ").color(NamedTextColor.GRAY))
												.append(Component.text(portal.getUniqueIdentifier()).color(NamedTextColor.WHITE))
												.append(Component.text(" ]: ").color(wcolor));
				
				Component locstr = Component.text((int) location.getX()).color(NamedTextColor.GRAY).append(Component.text(", ").color(NamedTextColor.WHITE))
											.append(Component.text((int) location.getY()).color(NamedTextColor.GRAY)).append(Component.text(", ").color(NamedTextColor.WHITE))
											.append(Component.text((int) location.getZ()).color(NamedTextColor.GRAY)).append(Component.text(" \u2192 ").color(NamedTextColor.WHITE));
				// A finished line reads like "[ Portal ID ]: 10, 64, -5 → IDLE", with the
				// dimension shown when hovering over the title. Every line ends in a newline.
				msg = msg.append(title.append(locstr).append(stateToString(portal.getState()))).append(Component.text('\n'));
			}
		}
		// With no portals, the sender receives an empty message.
		sender.sendMessage(msg);
		return true;
	}
}
