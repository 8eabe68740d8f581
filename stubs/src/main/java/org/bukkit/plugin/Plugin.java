// Stand-in of the Paper API: org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    Server getServer();
    boolean isEnabled();
    org.slf4j.Logger getSLF4JLogger();
}
