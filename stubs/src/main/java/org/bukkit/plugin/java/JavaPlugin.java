// Stand-in of the Paper API: org.bukkit.plugin.java.JavaPlugin; the stand-in loader hands each instance its description.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.slf4j.Logger;
import standin.PluginDesc;

/**
 * Has no onLoad, getConfig or getCommand, unlike Bukkit's JavaPlugin.
 */
public abstract class JavaPlugin implements Plugin {
    private final PluginDesc desc;

    public JavaPlugin() {
        desc = PluginDesc.constructing();
        if (desc == null) throw new IllegalStateException("JavaPlugin can only be created by the server's plug-in loader");
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override public final Server getServer() { return desc.server(); }
    @Override public final String getName() { return desc.name(); }
    @Override public final boolean isEnabled() { return desc.isEnabled(); }
    @Override public final Logger getSLF4JLogger() { return desc.logger(); }

    @Override public String toString() { return desc.name() + " v" + desc.version(); }
}
