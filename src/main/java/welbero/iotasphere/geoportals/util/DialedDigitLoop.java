/*
 * Refreshes a console's address display: each run shows the current dialed address in the player's
 * action bar, and once the portal has no location it cancels the activation, which also cancels
 * this loop.
 */
package welbero.iotasphere.geoportals.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.scheduler.BukkitRunnable;

class DialedDigitLoop extends BukkitRunnable {

    private final DHDInterfaceConsole console;

    public DialedDigitLoop(DHDInterfaceConsole console){
        this.console = console;
    }

    @Override
    public void run() {
        console.getPlayer().sendActionBar(
                Component.text(String.format("Target Portal ID: %s", console.getCurrentDialedAddress()))
                        .color(NamedTextColor.LIGHT_PURPLE)
        );

        if(console.getPortal().getLocation() == null) console.cancelPortalActivation();
    }
}
