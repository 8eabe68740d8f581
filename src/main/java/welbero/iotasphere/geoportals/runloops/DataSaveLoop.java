/*
 * Saves all portal data through the manager and tells online operators before and after in grey
 * italic text. It also logs either the saved portal count or a warning.
 */
package welbero.iotasphere.geoportals.runloops;

import java.util.HashSet;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class DataSaveLoop extends BukkitRunnable {

    private final Portals manager;

    public DataSaveLoop(@NotNull Portals manager) {
        this.manager = manager;
    }

    private void broadcast(String message) {
         // Operators are collected into a set first, so each online operator gets exactly one
         // message.
         for(Player player : manager.getPlugin().getServer().getOnlinePlayers().stream().filter(ServerOperator::isOp).collect(Collectors.toCollection(HashSet::new))) {
             PortalsConsole.sendMessage(player, Component.text(message).color(NamedTextColor.GRAY).decorate(TextDecoration.ITALIC), NamedTextColor.GRAY);
         }
    }

    @Override
    public void run() {
        broadcast("Saving portals data");
        // The reported count is read from the manager after saving, and a false result only
        // produces messages, with no retry.
        if(manager.saveAll()) {
            broadcast(String.format("Saved %s portals", manager.getPortals().size()));
            manager.getPlugin().getSLF4JLogger().info(String.format("Saved plugin data ( %s portals saved )", manager.getPortals().size()));
        }
        else {
            broadcast("Failed to save Portals 2.0 data");
            manager.getPlugin().getSLF4JLogger().warn("Failed to save plugin data");
        }
    }
}
