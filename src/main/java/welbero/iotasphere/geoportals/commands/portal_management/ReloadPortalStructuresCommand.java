/*
 * Runs a player-only command that resets every portal structure, but only after the player
 * confirms by running it a second time. The first call by a player sends a warning and adds the
 * player to a `ConfirmationTimer`. A later call, while the timer still reports that player, calls
 * `spawn(true)` on every portal and broadcasts the result. The timer is static, so all instances
 * of this command share it, and each constructor starts it against the manager.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReloadPortalStructuresCommand extends CommandBase {

    public ReloadPortalStructuresCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);

        this.manager = manager;
        
        this.register();
        
        try {
        	
        	// When `begin` throws `IllegalStateException`, as it can on a second construction, the
        	// static field is swapped for a new timer. After that, players added to the earlier
        	// timer are no longer checked by any instance.
        	timer.begin(manager);
        	
        } catch (IllegalStateException e) {
        	
        	// the shared timer was already started, so replace it with a fresh one
        	timer = new ConfirmationTimer();
        	timer.begin(manager);
        }
        	
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {

        if (sender instanceof Player) {

            Player player = ((Player)sender).getPlayer();

            // Without this guard, the null would reach `hasPlayer` or `addPlayer` below.
            if (player == null) return false;
            
            // This is the confirming call: the player was added on an earlier call and the timer
            // still holds them.
            if (timer.hasPlayer(player)) {
            	manager.getPortals().forEach(p -> p.spawn(true));
            	PortalsConsole.broadcastMessage(this.plugin.getServer(),
            			Component.text("All portal structures have been reset").color(NamedTextColor.WHITE));
            } else {
            	
            	PortalsConsole.sendMessage(
            			player,
            			Component.text("Reloading portal structures will reset any changes to them\n  re-enter this command in 10 seconds to confirm").color(NamedTextColor.GRAY),
            			NamedTextColor.RED
            			);
            	
            	// The player is added only after the warning. Their next call is then routed to
            	// the reset branch while `hasPlayer` reports them.
            	timer.addPlayer(player);
            	
            }

            return true;
        }

        // Senders that are not players can neither request nor confirm a reset, so nothing changes
        // for them.
        return false;
    }


    private final Portals manager;
    
    /**
     * This field is static, so pending confirmations are shared across every
     * `ReloadPortalStructuresCommand` instance rather than held per instance.
     */
    private static ConfirmationTimer timer = new ConfirmationTimer();
}
