/*
 * Adds a command with uninstall, convert, version and config subcommands, and its own handler
 * draws a clickable config menu for players. Uninstall, convert and the menu's toggles do not act
 * at once. Each handler registers a callback with ConfirmBooleanManager under a numeric index (10
 * for uninstall, 11 for convert, 100 to 103 for the toggles), then sends buttons that run
 * /set_confirm_boolean with a true or false value and that same index. The callback then calls
 * uninstall, convert or onBooleanConfigModify. The callbacks and the config handler all read and
 * change state held by the Portals manager: its portal list, config and version.
 */
package welbero.iotasphere.geoportals.commands.config_management;

import io.papermc.paper.datapack.Datapack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.ConfirmBooleanManager;
import welbero.iotasphere.geoportals.util.PointTranslator;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Marker;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PortalsCommand extends CommandBase {

    /**
     * Shared source of the portal list, the config object, the version string, and the spawn and
     * lookup of portals by id.
     */
    private final Portals manager;

    /**
     * Builds the subcommand tree first, because register() is called last, after every subcommand
     * and executor is attached.
     */
    public PortalsCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);

        this.manager = manager;

        SubCommand uninstall_command = addSubCommand("uninstall");
        uninstall_command.setExecutor(this::uninstallCommandHandler);

        SubCommand convert_command = addSubCommand("convert");
        convert_command.setExecutor(this::convertCommandHandler);

        SubCommand version_command = addSubCommand("version");
        version_command.setExecutor(this::versionCommandHandler);

        SubCommand config_command = addSubCommand("config");
        // The hidden choices are what the menu's Save and Save Defaults buttons run. They redraw
        // the menu instead of printing a plain confirmation.
        config_command.addOption("action", CommandOption.CommandOptionType.CHOICE, false, false)
                .setChoices(List.of("save", "load", "defaults"))
                .setHiddenChoices(List.of("save_display", "defaults_display"));
        config_command.setExecutor(this::configCommandHandler);

        register();
    }

    /**
     * Callback for confirmation index 10. It clears the sender from ConfirmBooleanManager first,
     * so the prompt is consumed even when the permission check below then rejects it.
     */
    private void uninstall(int index, @NotNull CommandSender player, boolean res) {
        ConfirmBooleanManager.removePlayer(player);

        // Permission is checked only here, when the answer arrives. uninstallCommandHandler shows
        // the prompt to anyone.
        if(!player.hasPermission("portals.portal_manage")) {
            PortalsConsole.sendMessage(player, Component.text("Missing permissions \"portals.portal_manage\" for mass deletion of portals"), NamedTextColor.RED);
            return;
        }

        // Every portal is despawned while the plugin is still enabled, and only then is this
        // plugin disabled.
        if(res) {
            for(PortalStructure portal : this.manager.getPortals()) {
                portal.despawn();
            }

            this.manager.getPlugin().getServer().getPluginManager().disablePlugin(this.plugin);

            PortalsConsole.sendMessage(player, Component.text("Portals 2.0 plugin DISABLED").color(NamedTextColor.GRAY), NamedTextColor.RED);
        } else {
            PortalsConsole.sendMessage(player, Component.text("Uninstall cancelled").color(NamedTextColor.WHITE));
        }
    }

    /**
     * Callback for confirmation index 11. Unlike uninstall, it removes only the await for index
     * 11, and it too does this before the permission check.
     */
    private void convert(int index, @NotNull CommandSender player, boolean res) {
        ConfirmBooleanManager.removeAwait(player, 11);

        if(!player.hasPermission("portals.portal_manage")) {
            PortalsConsole.sendMessage(player, Component.text("Missing permissions \"portals.portal_manage\" for conversion of portals"), NamedTextColor.RED);
            return;
        }

        if(res) {
            // Collects every enabled datapack whose lower-cased name starts with "file/portals"
            // and turns each off before any marker is touched.
            ArrayList<Datapack> datapacks = this.plugin.getServer().getDatapackManager().getEnabledPacks().stream().filter((dp) -> dp.getName().toLowerCase(Locale.ROOT).startsWith("file/portals")).collect(Collectors.toCollection(ArrayList::new));
            datapacks.forEach((d) -> d.setEnabled(false)); //Disable existing datapack

            PortalsConsole.sendMessage(player, Component.text("Started conversion...").color(NamedTextColor.WHITE));

            // Counts only markers that converted without an exception. The unregister step below
            // compares it with the number of targets.
            long count = 0;
            Scoreboard sb = this.plugin.getServer().getScoreboardManager().getMainScoreboard();
            // A set, so each entity is converted at most once even if it turns up in both scans.
            HashSet<Entity> targets = new HashSet<>();
            for(World world : this.manager.getPlugin().getServer().getWorlds()) {
                // Markers and armor stands qualify only when they carry both the portalcore and
                // util scoreboard tags.
                targets.addAll(world.getEntitiesByClass(Marker.class).stream().filter((m) -> m.getScoreboardTags().contains("portalcore") && m.getScoreboardTags().contains("util")).collect(Collectors.toCollection(HashSet::new)));
                targets.addAll(world.getEntitiesByClass(ArmorStand.class).stream().filter((m) -> m.getScoreboardTags().contains("portalcore") && m.getScoreboardTags().contains("util")).collect(Collectors.toCollection(HashSet::new)));
            }
            for(Entity target : targets) {
                try {
                    // Two separate getLocation() calls give two Location objects. coreloc stays at
                    // the marker as the pivot, while loc is shifted and rotated.
                    Location coreloc = target.getLocation();

                    Location loc = target.getLocation();
                    // Example: a marker at yaw 270 gives 450, which the next lines bring back to
                    // 90. A marker at yaw 90 gives 270, which is kept as is.
                    float yaw = loc.getYaw() + 180; //Datapacks are one hundred and eighty degrees off
                    // Example: a marker at (100, 70, 200) moves to (100, 64, 211) before it is
                    // rotated about the marker by the marker's yaw, which is truncated to an int.
                    loc.add(0, -6, 11); //Offset from the datapack marker to the portal position
                    loc.setYaw((yaw >= 360) ? yaw - 360 : yaw); //Rotate them

                    //Rotate the offset around the marker
                    loc = PointTranslator.rotateAroundY(loc, coreloc, (int) coreloc.getYaw());

                    // Both scores are read under the marker's UUID string. If an objective is
                    // absent, getObjective returns null, and the exception lands in the catch
                    // below, so that marker counts as failed. pstate keeps only the low byte of
                    // the score.
                    long pid = sb.getObjective("pt.portalid").getScore(target.getUniqueId().toString()).getScore();
                    byte pstate = (byte) sb.getObjective("pt.portalstate").getScore(target.getUniqueId().toString()).getScore();

                    // Any plugin portal already using this id is despawned before the spawn, so
                    // the converted portal replaces it.
                    PortalStructure existing = this.manager.getPortalWithID(pid);
                    if(existing != null) existing.despawn(); //Fix possible duplicates
                    PortalStructure portal = this.manager.spawnPortal(player, loc, pid);
                    // The marker is removed only after spawnPortal returned. A failure before this
                    // point leaves it in the world for a later run.
                    target.remove(); //Remove marker

                    //Check states
                    if (pstate == 4) {
                        portal.block();
                    } else if (pstate == 5) {
                        portal.lock();
                    }
                    this.plugin.getSLF4JLogger().info(String.format("Successfully converted portal %s", pid));
                    count++;
                } catch(Exception e) {
                    // Failures are logged at info level with the marker's coordinates and world
                    // key, and the loop goes on with the next marker.
                    this.plugin.getSLF4JLogger().info(String.format("Failed to convert portal at %s, %s, %s in %s", target.getLocation().getX(), target.getLocation().getY(), target.getLocation().getZ(), target.getLocation().getWorld().getKey().asString()));
                }
            }

            // Unregistered only after the conversion loop, because the loop still reads
            // pt.portalid and pt.portalstate. Moving this earlier would make every conversion
            // fail. Names with no objective are skipped. While a marker failed to convert, all are
            // kept, so a later run can retry it.
            HashSet<String> scorenames = new HashSet<>(List.of("pt.portalid", "pt.targetpid", "pt.targetdim", "pt.portalstate",
                    "pt.opentime", "pt.maxopentime", "pt.success", "pt.dhdanimiter", "pt.rotplane", "pt.rotation", "pt.openpid", "pt.currentx", "pt.currenty", "pt.currentz",
                    "pt.targetx", "pt.targety", "pt.targetz", "pt.transcooldown", "pt.dimension", "pt.primetime", "gm.mobloot", "gm.tiledrops", "gm.showdeathmsg",
                    "gm.sendcmdoutput", "pt.glb.opendelay", "pt.glb.lastpid", "pt.glb.multip", "pt.glb.delpid", "pt.glb.updatepid", "pt.glb.keepold", "pt.glb.showbound",
                    "pt.glb.pdelay", "pt.glb.duplex", "pt.glb.openprcnt", "pt.const.100", "pt.dhd.length", "pt.dhd.total", "pt.dhd.digit", "GetSpawnEgg",
                    "LockPortal", "UnlockPortal", "SetOpenDelay", "SetPrimedDelay", "KeepPortalFrame", "UpdatePortalIDs", "ShowBoundingBox", "SetPortalID", "DialPortal", "ClosePortal",
                    "ListPortals", "AllowDuplex", "OpenDelayPercent", "Portals2.0"
                    ));

            // If no markers were found at all, count and size are both 0, so the objectives are
            // still unregistered.
            if(count == targets.size()) for(String score : scorenames) {
                Objective obj = sb.getObjective(score);
                if(obj != null) obj.unregister(); //Remove objective if exists
            }

            PortalsConsole.sendMessage(player, Component.text(String.format("Converted %s portals", count)).color(NamedTextColor.WHITE));
        } else {
            PortalsConsole.sendMessage(player, Component.text("Conversion cancelled").color(NamedTextColor.RED));
        }
    }

    /**
     * Callback for the menu toggles at indices 100 to 103. A sender without portals.config_manage
     * is ignored silently. Any other index changes nothing but is still logged, and the menu is
     * still redrawn.
     */
    private void onBooleanConfigModify(int index, @NotNull CommandSender sender, boolean val) {
        if(!sender.hasPermission("portals.config_manage")) return;

        if (index == 100) {
            this.manager.config.keep_portal_frames = val;
        } else if(index == 101) {
            this.manager.config.update_portal_ids = val;
        } else if(index == 102) {
            this.manager.config.show_spawn_egg_bounding_box = val;
        } else if(index == 103) {
            this.manager.config.allow_duplex = val;
        }
        this.plugin.getSLF4JLogger().info(String.valueOf(val));

        // Redrawing shows the new tick state, and through setupBooleanTicks it registers the
        // callbacks for indices 100 to 103 again.
        if (sender instanceof Player) {
            this.display((Player) sender);
        }
    }

    /**
     * Builds the whole menu as one chat message, in the order header, toggles, timeout rows,
     * buttons. Building it registers confirmation callbacks as a side effect, through
     * setupBooleanTicks.
     */
    private void display(@NotNull Player player) {
        // The leading run of newlines pushes earlier chat lines up, so a redraw mostly replaces
        // the previous menu on screen.
        Component header = Component.text("\n\n\n\n\n\n\n\n\n\n\n-----[=[").color(NamedTextColor.AQUA).append(Component.text(" Portals Config ").decorate(TextDecoration.BOLD).color(NamedTextColor.GRAY)).append(Component.text("]=]-----\n").color(NamedTextColor.AQUA));
        Component title = Component.text(" Portals Plugin ").color(NamedTextColor.AQUA).append(Component.text(String.format("(Version %s)\n\n", this.manager.version)).color(NamedTextColor.GRAY));

        Component keep_old_portal_frames = Component.text(" KeepOldPortalFrames:         ").color(NamedTextColor.AQUA).hoverEvent(HoverEvent.showText(Component.text("When Enabled:\nKeep portal frames when a portal is deleted").color(NamedTextColor.GRAY))).append(this.setupBooleanTicks(this.manager.config.keep_portal_frames, player, 100));
        Component update_pids = Component.text(" UpdatePortalIDs:               ").color(NamedTextColor.AQUA).hoverEvent(HoverEvent.showText(Component.text("When Enabled:\nUpdate portal id numbers when a portal is deleted").color(NamedTextColor.GRAY))).append(this.setupBooleanTicks(this.manager.config.update_portal_ids, player, 101));
        Component show_bounds = Component.text(" ShowSpawnEggBoundingBox:  ").color(NamedTextColor.AQUA).hoverEvent(HoverEvent.showText(Component.text("When Enabled:\nHolding or throwing a spawn egg will show the portals bounding box").color(NamedTextColor.GRAY))).append(this.setupBooleanTicks(this.manager.config.show_spawn_egg_bounding_box, player, 102));
        Component allow_duplex = Component.text(" AllowDuplex:                     ").color(NamedTextColor.AQUA).hoverEvent(HoverEvent.showText(Component.text("When Enabled:\nPortals will be two way").color(NamedTextColor.GRAY))).append(this.setupBooleanTicks(this.manager.config.allow_duplex, player, 103));

        // The timeout rows use suggestCommand, so a click only fills the chat box with a command
        // template for the player to edit. The current value appears only on hover.
        Component open_delay = Component.text("\n OpenTimeout:                 ").color(NamedTextColor.AQUA).hoverEvent(HoverEvent.showText(Component.text("Sets the time (in ticks) until the portal automatically closes").color(NamedTextColor.GRAY))).append(Component.text("Change Value").decorate(TextDecoration.ITALIC).color(NamedTextColor.GRAY).hoverEvent(HoverEvent.showText(Component.text(String.format("Current Value:\n%s", this.manager.config.open_timeout)).color(NamedTextColor.GRAY))).clickEvent(ClickEvent.suggestCommand("/open_timeout <ticks>"))).append(Component.text("\n"));
        Component primed_delay = Component.text(" PrimedTimeout:               ").color(NamedTextColor.AQUA).hoverEvent(HoverEvent.showText(Component.text("Sets the time (in ticks) until the portal automatically un-primes").color(NamedTextColor.GRAY))).append(Component.text("Change Value").decorate(TextDecoration.ITALIC).color(NamedTextColor.GRAY).hoverEvent(HoverEvent.showText(Component.text(String.format("Current Value:\n%s", this.manager.config.primed_timeout)).color(NamedTextColor.GRAY))).clickEvent(ClickEvent.suggestCommand("/primed_timeout <ticks>"))).append(Component.text("\n"));
        Component open_delay_percent = Component.text(" OpenTimeoutPercent:       ").color(NamedTextColor.AQUA).hoverEvent(HoverEvent.showText(Component.text("Sets the percentage of the open timeout until a portal automatically closes").color(NamedTextColor.GRAY))).append(Component.text("Change Value").decorate(TextDecoration.ITALIC).color(NamedTextColor.GRAY).hoverEvent(HoverEvent.showText(Component.text(String.format("Current Value:\n%s", this.manager.config.open_timeout_percent)).color(NamedTextColor.GRAY))).clickEvent(ClickEvent.suggestCommand("/open_timeout_percent <percent>"))).append(Component.text("\n\n"));

        // This runs the hidden save_display choice, so saving keeps the menu open and redrawn, and
        // it is subject to the config handler's permission check.
        Component save = Component.text("    [Save]").color(NamedTextColor.LIGHT_PURPLE).hoverEvent(HoverEvent.showText(Component.text("Saves configuration to file").color(NamedTextColor.GRAY))).clickEvent(ClickEvent.runCommand("/portals2.0 config save_display"));
        Component save_def = Component.text("\n    [Save Defaults]").color(NamedTextColor.LIGHT_PURPLE).hoverEvent(HoverEvent.showText(Component.text("Saves default configuration to file").color(NamedTextColor.GRAY))).clickEvent(ClickEvent.runCommand("/portals2.0 config defaults_display"));
        // This runs the uninstall subcommand, which asks again with its own Yes/No prompt before
        // anything is removed.
        Component uninstall = Component.text("\n\n    [Uninstall]\n").color(NamedTextColor.RED).decorate(TextDecoration.ITALIC).hoverEvent(HoverEvent.showText(Component.text("Completely remove the Portals Plugin and all portals").color(NamedTextColor.GRAY))).clickEvent(ClickEvent.runCommand("/portals2.0 uninstall"));

        player.sendMessage(header.append(title).append(keep_old_portal_frames).append(update_pids).append(show_bounds).append(allow_duplex).append(open_delay).append(primed_delay).append(open_delay_percent).append(save).append(save_def).append(uninstall));
    }

    /**
     * Registers the callback under index 10 before sending the prompt. The index in awaitConfirm
     * must equal the number in both button commands, or the click reaches no callback.
     */
    private boolean uninstallCommandHandler(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        ConfirmBooleanManager.awaitConfirm(sender, ((index, player, res) -> {
            this.uninstall(index, player, res);
        }), 10);

        // Yes and No both run /set_confirm_boolean with index 10, differing only in the value
        // passed to uninstall.
        PortalsConsole.sendMessage(sender, Component.text("Uninstall Portals 2.0 plugin? ").color(NamedTextColor.GRAY).decorate(TextDecoration.ITALIC).append(Component.text("[Yes]").color(NamedTextColor.GREEN).clickEvent(ClickEvent.runCommand("/set_confirm_boolean true 10"))).append(Component.text(" ")).append(Component.text("[No]").color(NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/set_confirm_boolean false 10"))), NamedTextColor.RED);

        return true;
    }

    /**
     * Warns first, then registers index 11 and sends its Yes/No buttons. The actual work happens
     * in convert once an answer arrives.
     */
    private boolean convertCommandHandler(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        PortalsConsole.sendMessage(sender, Component.text("The conversion system will convert any portals placed in the Portals 2.0 datapack into plugin format\nThis will overwite existing portals").color(NamedTextColor.WHITE));

        ConfirmBooleanManager.awaitConfirm(sender, ((index, player, res) -> {
            this.convert(index, player, res);
        }), 11);

        PortalsConsole.sendMessage(sender, Component.text("Convert datapack portals to plugin format? ").color(NamedTextColor.WHITE).append(Component.text("[Yes]").color(NamedTextColor.GREEN).clickEvent(ClickEvent.runCommand("/set_confirm_boolean true 11"))).append(Component.text(" ")).append(Component.text("[No]").color(NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/set_confirm_boolean false 11"))));

        return true;
    }

    /**
     * Prints the manager's version string with no permission check.
     */
    private boolean versionCommandHandler(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        PortalsConsole.sendMessage(sender, Component.text("Portals version ").color(NamedTextColor.WHITE).append(Component.text(this.manager.version).decorate(TextDecoration.ITALIC).color(NamedTextColor.LIGHT_PURPLE)));
        return true;
    }

    private boolean configCommandHandler(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        // The *_display cases repeat the plain actions but redraw the menu instead of sending a
        // message. They redraw only for players. Like the menu's toggles, each needs
        // portals.config_manage.
        if(!sender.hasPermission("portals.config_manage")) {
            PortalsConsole.sendMessage(sender, Component.text("Missing permissions \"portals.config_manage\" for configuration management"), NamedTextColor.RED);
            return true;
        }
        // parseChoice yields the chosen string, so any value that matches no case falls to the
        // default branch and returns false.
        String action = args.getArgument("action").parseChoice();
        switch (action) {
            case "save":
                // Saving writes the in-memory config through the manager and does not reload it.
                this.manager.config.save(this.manager);
                PortalsConsole.sendMessage(sender, Component.text("Saved configuration").color(NamedTextColor.WHITE));
                break;
            case "save_display":
                this.manager.config.save(this.manager);

                if (sender instanceof Player) {
                    this.display((Player) sender);
                }
                break;
            case "defaults":
                this.manager.config.saveDefaults(this.manager);
                // The defaults are written to file first and then loaded, so the in-memory config
                // reflects what was just saved.
                this.manager.config.load(); //Update with existing
                PortalsConsole.sendMessage(sender, Component.text("Saved and loaded default configuration").color(NamedTextColor.WHITE));
                break;
            case "defaults_display":
                this.manager.config.saveDefaults(this.manager);
                this.manager.config.load(); //Update with existing

                if (sender instanceof Player) {
                    this.display((Player) sender);
                }
                break;
            case "load":
                // Loading replaces the in-memory values with the stored ones, and nothing is
                // written to file.
                this.manager.config.load();
                PortalsConsole.sendMessage(sender, Component.text("Loaded stored configuration").color(NamedTextColor.WHITE));
                break;
            default:
                PortalsConsole.sendMessage(sender, Component.text(String.format("Invalid sub-command \"%s\" for \"config\" command", action)).color(NamedTextColor.GRAY), NamedTextColor.RED);
                return false;
        }

        return true;
    }

    /**
     * Registers the toggle's callback under the given index, then returns the tick for the current
     * value. A click sends the opposite value. Example: with keep_portal_frames true at index 100,
     * the ☑ runs "/set_confirm_boolean false 100".
     */
    private Component setupBooleanTicks(boolean value, @NotNull Player player, int index) {
        ConfirmBooleanManager.awaitConfirm(player, ((i, pl, res) -> {
            this.onBooleanConfigModify(i, pl, res);
        }), index);

        Component disabled = Component.text("☐").color(NamedTextColor.RED).hoverEvent(HoverEvent.showText(Component.text("Status:\nDisabled").color(NamedTextColor.RED))).clickEvent(ClickEvent.runCommand(String.format("/set_confirm_boolean true %s", index)));
        Component enabled = Component.text("☑").color(NamedTextColor.GREEN).hoverEvent(HoverEvent.showText(Component.text("Status:\nEnabled").color(NamedTextColor.GREEN))).clickEvent(ClickEvent.runCommand(String.format("/set_confirm_boolean false %s", index)));

        // Picks the tick that matches the current value and ends the row with a newline, so the
        // next setting starts on its own line.
        return (value ? enabled : disabled).append(Component.text("\n").clickEvent(null).hoverEvent(null));
    }

    /**
     * Non-player senders get false, because the menu is chat-only and needs a Player to receive
     * the clickable components.
     */
    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {
        if(sender instanceof Player) {
            this.display((Player) sender);
            return true;
        }

        return false;
    }
}
