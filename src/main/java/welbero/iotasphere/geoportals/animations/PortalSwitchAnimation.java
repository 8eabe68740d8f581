/*
 * Runs the structure's whileSwitching hook on every run while the portal's state is -1, and stops
 * itself the first time it finds any other state.
 */
package welbero.iotasphere.geoportals.animations;

import welbero.iotasphere.geoportals.PortalStructure;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Animation for switching
 */
public class PortalSwitchAnimation extends PortalAnimation {
    public PortalSwitchAnimation(@NotNull JavaPlugin plugin, @NotNull PortalStructure struct) {
        super(plugin, struct);
    }

    @Override
    public void run() {
        // state -1: portal is switching
        if (portal.getState() == -1) {
            // The hook is looked up through the portal's factory on each run.
            portal.getPortalFactory().getStructure().whileSwitching(portal);
        } else {
            stop();
        }
    }
}
