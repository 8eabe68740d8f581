// Stand-in of the Paper API: org.bukkit.plugin.IllegalPluginAccessException, thrown when a disabled plug-in schedules a task or registers a listener.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) { super(message); }
}
