/*
 * Unlocks portals, either every portal at once or a list of IDs. Suggestions for the variadic `id`
 * option come only from portals whose state is 5, and its default is `"all"`. If the first
 * argument is the default and it is the only one, `unlock()` is called on every portal and the
 * number of successes is reported. Otherwise each ID is looked up and sorted as unlocked, not
 * found, or failed. A single ID gets one message; several IDs get up to three comma-separated
 * lists. Successes are broadcast to the whole server, while failures and missing IDs go only to
 * the sender.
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
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnlockPortalCommand extends CommandBase {

    public UnlockPortalCommand(@NotNull JavaPlugin plugin, @NotNull Portals manager, @NotNull String name) {
        super(plugin, name);

        this.manager = manager;

        // suggests only portals in state 5 (locked)
        this.addOption(
            "id",
            CommandOption.CommandOptionType.CHOICE,
            false,
            true
            )
        .setCommandOptionUpdater((opt, plug) -> {
            // The filter affects only the suggestions; `execute` still accepts and tries any ID it
            // can parse. It treats a default first argument as the unlock-everything request.
            return manager.getPortals()
                .stream()
                .filter(p -> p.getState() == 5)
                .map(p -> String.valueOf(p.getUniqueIdentifier()))
                .collect(Collectors.toCollection(HashSet<String>::new));
        })
        .setDefaults(List.of("all"));

        this.register();
    }

    @Override
    protected boolean execute(@NotNull CommandSender sender, @NotNull Command command, @Nullable SubCommand subcommand, @NotNull CommandArgumentsList args) {

        // This checks only the first argument. A default first argument means the "all" form, even
        // if more arguments follow it.
        if (args.getVariadicArgument("id", 0).isDefault()) {

            // With anything after the default, nothing is unlocked, and only the second argument
            // is named in the error.
            if (args.getVariadicArgument("id").size() == 1) {

                // `unlock()` runs as a side effect inside `filter` on every portal, not only those
                // in state 5. This works because `count()` cannot skip a filtered stream. For
                // example, with 4 portals of which 2 return `true`, the sender sees "Unlocked 2
                // portals".
                long success = this.manager.getPortals().stream().filter(PortalStructure::unlock).count();

                PortalsConsole.sendMessage(
                    sender,
                    Component.text("Unlocked ").color(NamedTextColor.WHITE)
                        .append(Component.text(success).color(NamedTextColor.LIGHT_PURPLE))
                        .append(Component.text(" portals").color(NamedTextColor.WHITE))
                    );

            } else
                PortalsConsole.sendMessage(
                    sender,
                    Component.text("Unexpected argument ").color(NamedTextColor.GRAY)
                        .append(Component.text(args.getVariadicArgument("id", 1).parseAny()).color(NamedTextColor.RED))
                    );

        } else {

            // Each chosen text becomes a long; repeated IDs are kept in order.
            ArrayList<Long> ids = args.getVariadicArgument("id")
                .stream()
                .map(arg -> Long.parseLong(arg.parseChoice()))
                .collect(Collectors.toCollection(ArrayList<Long>::new));

            ArrayList<Long> unlocked = new ArrayList<>();
            ArrayList<Long> nulled = new ArrayList<>();

            PortalStructure portal;
            for (Long id : ids) {
                
                portal = this.manager.getPortalWithID(id);

                if (portal == null) {
                    nulled.add(id);
                } else {

                    if (portal.unlock())
                        unlocked.add(id);
                }
            }

            // With exactly one ID, exactly one of these three branches applies, since that ID
            // lands in at most one list.
            if (ids.size() == 1 && unlocked.size() == 1) {

                PortalsConsole.broadcastMessage(
                    this.plugin.getServer(),
                    Component.text("Unlocked portal with ID: ").color(NamedTextColor.WHITE)
                        .append(Component.text(unlocked.get(0)).color(NamedTextColor.LIGHT_PURPLE))
                    );

            } else if (ids.size() == 1 && nulled.size() == 1) {

                PortalsConsole.sendMessage(
                    sender,
                    Component.text("No portal found with ID: ").color(NamedTextColor.GRAY)
                        .append(Component.text(ids.get(0)).color(NamedTextColor.RED)),
                    NamedTextColor.RED
                    );

            } else if (ids.size() == 1) {

                // The portal exists but `unlock()` returned `false`.
                PortalsConsole.sendMessage(
                    sender,
                    Component.text("Failed to unlock portal with ID: ").color(NamedTextColor.GRAY)
                        .append(Component.text(ids.get(0)).color(NamedTextColor.LIGHT_PURPLE))
                    );
                    
            } else {

                // Failed IDs are those in neither list. With a repeated ID such as `[4, 4]`, where
                // the first unlock succeeds, neither copy counts as failed because 4 is already in
                // `unlocked`.
                ArrayList<Long> nounlocked = ids.stream()
                    .filter(id -> !unlocked.contains(id) && !nulled.contains(id))
                    .collect(Collectors.toCollection(ArrayList<Long>::new));

                if (unlocked.size() > 0) {

                    Component success = Component.text("Unlocked portals with IDs: ").color(NamedTextColor.WHITE);

                    // Every entry but the last is followed by ", ", and the last is appended after
                    // the loop, so no separator trails. For `[2, 5, 9]` the text becomes "2, 5, "
                    // and then "9". The `size() > 0` guard keeps `get(size() - 1)` in range.
                    for (int i = 0; i < unlocked.size() - 1; i ++)
                    success = success.append(Component.text(unlocked.get(i)).color(NamedTextColor.LIGHT_PURPLE))
                        .append(Component.text(", "));

                    PortalsConsole.broadcastMessage(
                        this.plugin.getServer(),
                        success.append(Component.text(unlocked.get(unlocked.size() - 1))
                            .color(NamedTextColor.LIGHT_PURPLE))
                        );
                }

                if (nounlocked.size() > 0) {

                    Component failed = Component.text("Failed to unlock portals with IDs: ").color(NamedTextColor.GRAY);

                    // This uses the same all-but-last pattern, coloured red, and is sent only to
                    // the sender.
                    for (int i = 0; i < nounlocked.size() - 1; i ++)
                        failed = failed.append(Component.text(nounlocked.get(i)).color(NamedTextColor.RED))
                            .append(Component.text(", "));

                    PortalsConsole.sendMessage(
                        sender,
                        failed.append(Component.text(nounlocked.get(nounlocked.size() - 1))
                            .color(NamedTextColor.RED))
                        );
                }

                if (nulled.size() > 0) {

                    Component voided = Component.text("No portals with IDs: ").color(NamedTextColor.GRAY);

                    // Again the same joining pattern, here for IDs with no matching portal.
                    for (int i = 0; i < nulled.size() - 1; i ++)
                        voided = voided.append(Component.text(nulled.get(i)).color(NamedTextColor.RED))
                            .append(Component.text(", "));

                    PortalsConsole.sendMessage(
                        sender,
                        voided.append(Component.text(nulled.get(nulled.size() - 1))
                            .color(NamedTextColor.RED))
                        );
                }
            }
        }

        // `true` is returned on every path, including the argument error.
        return true;
    }


    private final Portals manager;
}
