/*
 * Registers a command that closes portals and reports the outcome, either for every portal or for
 * a list of numeric IDs. The constructor sets up a single variadic id option. Its choices are
 * refreshed from the manager, and it defaults to "all". execute reads those arguments and, for
 * each targeted portal, treats a true result from idlebe as a successful close. The results are
 * sorted into closed, unknown and failed IDs and turned into coloured Adventure messages.
 */
package welbero.iotasphere.geoportals.commands.portal_management;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;
import welbero.iotasphere.geoportals.commands.CommandArgumentsList;
import welbero.iotasphere.geoportals.commands.CommandBase;
import welbero.iotasphere.geoportals.commands.CommandOption;
import welbero.iotasphere.geoportals.commands.SubCommand;
import welbero.iotasphere.geoportals.util.PortalsConsole;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static net.kyori.adventure.text.Component.text;
import static net.kyori.adventure.text.format.NamedTextColor.GRAY;
import static net.kyori.adventure.text.format.NamedTextColor.LIGHT_PURPLE;
import static net.kyori.adventure.text.format.NamedTextColor.RED;
import static net.kyori.adventure.text.format.NamedTextColor.WHITE;

public class ClosePortalCommand extends CommandBase {
    /**
     * Source of portals for both the option's choice list and the lookups in execute.
     */
    private final Portals manager;

    public ClosePortalCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);
        this.manager = manager;
        // only portals in states 2 and 3 are offered as closable
        this.addOption("id", CommandOption.CommandOptionType.CHOICE, false, true).
                setCommandOptionUpdater((opt,plug) ->
                        this.manager.getPortals().stream().filter(p ->  (p.getState() == 2 ||
                                        p.getState() == 3))
                                .map(p -> p.getUniqueIdentifier() + "")
                                .collect(Collectors.toCollection(HashSet::new))
                ).setDefaults(
                        List.of("all")
                );
        this.register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand,
                              @NotNull CommandArgumentsList args) {

        // Handle the all portals case
        if (args.getVariadicArgument("id", 0).isDefault()) {
            // The default "all" is accepted only on its own. With a single argument every portal
            // is attempted; otherwise the second argument is echoed back as unexpected.
            if (args.getVariadicArgument("id").size() == 1) {
                // idlebe runs on every portal as a side effect of the filter, and count keeps only
                // those that returned true. For example, 5 portals of which 3 return true produce
                // "Closed 3 portals".
                long success =
                    manager.getPortals().stream().filter(PortalStructure::idlebe).count();

                PortalsConsole.sendMessage(sender, text("Closed ").color(WHITE)
                        .append(text(success).color(LIGHT_PURPLE))
                        .append(text(" portals").color(WHITE))
                );
            } else {
                PortalsConsole.sendMessage(sender, text("Unexpected argument ").color(GRAY)
                                .append(text(args.getVariadicArgument("id", 1).parseAny())
                                        .color(RED))
                );
            }
        } else {
            // Each chosen value is parsed back to a long, which relies on the choices being the
            // decimal IDs produced by the option updater.
            ArrayList<Long> ids =
                    args.getVariadicArgument("id").stream()
                        .map(arg -> Long.parseLong(arg.parseChoice()))
                        .collect(Collectors.toCollection(ArrayList::new));
            ArrayList<Long> closed = new ArrayList<>();
            ArrayList<Long> nulled = new ArrayList<>();

            // Each id ends up in at most one list: nulled when no portal has it, closed when
            // idlebe returns true, and neither when idlebe returns false. A repeated id is looked
            // up and attempted again each time it appears.
            for (Long id : ids) {
                PortalStructure portal = manager.getPortalWithID(id);
                if (portal == null) {
                    nulled.add(id);
                    continue;
                }
                if (portal.idlebe()) {
                    closed.add(id);
                }
            }

            // With one id the outcomes are mutually exclusive, so exactly one of these single-id
            // messages is sent. For example, id 7 with an existing portal whose idlebe returns
            // false falls through to the third branch.
            if (ids.size() == 1 && closed.size() == 1) {
                PortalsConsole.sendMessage(sender,
                    text("Closed portal with ID: ").color(WHITE)
                            .append(text(closed.get(0)).color(LIGHT_PURPLE))
                );
            } else if (ids.size() == 1 && nulled.size() == 1) {
                PortalsConsole.sendMessage(sender,
                    text("No portal found with ID: ").color(GRAY)
                                    .append(text(ids.get(0)).color(RED)),
                        RED
                );
            } else if (ids.size() == 1) {
                PortalsConsole.sendMessage(sender,
                    text("Failed to close portal with ID: ").color(GRAY)
                            .append(text(ids.get(0)).color(LIGHT_PURPLE))
                );
            } else {
                // Failed IDs are not tracked in the loop, so they are derived here as the ids
                // found in neither other list, keeping their input order.
                ArrayList<Long> noclosed = ids.stream()
                        .filter(id -> !closed.contains(id) &&
                                !nulled.contains(id))
                        .collect(
                                Collectors.toCollection(ArrayList::new)
                        );
                if (closed.size() > 0) {
                    Component success = text("Closed portals with IDs: ").color(WHITE);
                    // Joins the IDs with ", " by appending all but the last with a trailing
                    // separator and then the last one alone. For closed = [3, 5, 9] this yields
                    // "3, 5, " followed by 9. The size check above keeps closed.size() - 1 from
                    // indexing -1.
                    for (int i = 0; i < closed.size() - 1; i++) {
                        success = success.append(text(closed.get(i)).color(LIGHT_PURPLE))
                                .append(text(", "));
                    }
                    // Successful closes are broadcast to the whole server, while the failure and
                    // missing-id reports below go only to the sender.
                    PortalsConsole.broadcastMessage(plugin.getServer(), success.append(text(closed.get(
                                    closed.size() - 1))
                    .color(LIGHT_PURPLE)));
                }

                if (noclosed.size() > 0) {
                    Component failed = text("Failed to close portals with IDs: ").color(GRAY);
                    for (int i = 0; i < noclosed.size() - 1; i++) {
                        failed = failed.append(text(noclosed.get(i)).color(RED))
                                .append(text(", "));
                    }
                    PortalsConsole.sendMessage(sender,
                            failed.append(text(noclosed.get(noclosed.size() - 1))
                                    .color(RED))
                    );
                }

                if (nulled.size() > 0) {
                    Component voided = text("No portals with IDs: ").color(GRAY);
                    for (int i = 0; i < nulled.size() - 1; i++) {
                        voided = voided.append(text(nulled.get(i)).color(RED))
                                .append(text(", "));
                    }
                    PortalsConsole.sendMessage(sender,
                            voided.append(text(nulled.get(nulled.size() - 1))
                                    .color(RED))
                    );
                }
            }
        }
        // Always returns true, so every outcome, including errors, is reported only through the
        // messages above.
        return true;
    }
}
