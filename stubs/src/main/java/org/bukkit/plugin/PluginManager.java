// Stand-in of the Paper API: org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin[] getPlugins();
    Plugin getPlugin(String name);
    void disablePlugin(Plugin plugin);
    /** Registers the listener's public @EventHandler methods that take one event. */
    void registerEvents(Listener listener, Plugin plugin);
}
