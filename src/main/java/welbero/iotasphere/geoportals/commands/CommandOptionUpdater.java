/*
 * Supplies the full choice set that CommandOption.updateChoices installs, all visible, replacing
 * the earlier choices.
 */
package welbero.iotasphere.geoportals.commands;

import java.util.HashSet;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface CommandOptionUpdater {
    HashSet<String> execute(@NotNull CommandOption option, @Nullable JavaPlugin plugin);
}
