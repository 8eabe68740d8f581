/*
 * Drives a chat-based dialing keypad for the player who primed a portal. The constructor registers
 * the console with DialedDigitManager. display sends clickable buttons and starts a
 * DialedDigitLoop that shows the typed address. Digit, backspace, cancel and activate calls then
 * arrive through the package-level methods. display must run before release,
 * cancelPortalActivation or activatePortal, since each of those cancels the loop that display
 * creates.
 */
package welbero.iotasphere.geoportals.util;

import java.util.ArrayList;

import welbero.iotasphere.geoportals.PortalStructure;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DHDInterfaceConsole {

    private final Player player;
    private final PortalStructure portal;
    private final JavaPlugin plugin;
    /**
     * Typed digits, oldest first; getCurrentDialedAddress reads them as decimal places from most
     * to least significant.
     */
    private final ArrayList<Byte> dialed_id = new ArrayList<>();
    private DialedDigitLoop loop;

    public DHDInterfaceConsole(JavaPlugin plugin, PortalStructure portal){
        this.player = portal.getPrimer();
        this.portal = portal;
        this.plugin = plugin;

        // Registering here replaces any earlier console of the same player, and storePlayer stops
        // that console's loop.
        DialedDigitManager.storePlayer(this);
    }

    public void display(){
        Component dhd = Component.text("\n\n----=[   DHD   ]=----\n\n        ");
        // Each button runs /set_dialed_digit with its digit; the control buttons below use 10 for
        // quit, 11 for backspace and 12 for activate, codes above 9 so they stay apart from digit
        // values.
        dhd = dhd.append(Component.text("[1]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 1")));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[2]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 2")));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[3]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 3")));
        dhd = dhd.append(Component.text("\n\n        "));
        dhd = dhd.append(Component.text("[4]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 4")));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[5]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 5")));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[6]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 6")));
        dhd = dhd.append(Component.text("\n\n        "));
        dhd = dhd.append(Component.text("[7]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 7")));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[8]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 8")));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[9]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 9")));
        dhd = dhd.append(Component.text("\n\n        ")); //8 spaces
        dhd = dhd.append(Component.text("[Q]").color(NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/set_dialed_digit 10")).hoverEvent(HoverEvent.showText(Component.text("Quit Dialer").color(NamedTextColor.RED))));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[0]").color(NamedTextColor.AQUA).clickEvent(ClickEvent.runCommand("/set_dialed_digit 0")));
        dhd = dhd.append(Component.text(" "));
        dhd = dhd.append(Component.text("[B]").color(NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/set_dialed_digit 11")).hoverEvent(HoverEvent.showText(Component.text("Backspace").color(NamedTextColor.RED))));
        dhd = dhd.append(Component.text("\n\n         "));
        dhd = dhd.append(Component.text("-=[@]=-").color(NamedTextColor.BLUE).clickEvent(ClickEvent.runCommand("/set_dialed_digit 12")).hoverEvent(HoverEvent.showText(Component.text("Activate Portal").color(NamedTextColor.BLUE))));
        dhd = dhd.append(Component.text("\n\n----=[           ]=----\n\n"));

        // The loop starts at once (delay 0) and repeats every 5 server ticks, refreshing the
        // address in the action bar until it is cancelled.
        this.loop = new DialedDigitLoop(this);
        this.loop.runTaskTimer(plugin, 0, 5);

        player.sendMessage(dhd);
    }

    public Player getPlayer() {
        return player;
    }

    public PortalStructure getPortal() {
        return portal;
    }

    public void release(){
        // The manager entry is dropped only while it still holds this console, so a newer console
        // of the same player stays stored.
        if(DialedDigitManager.isTracking(player)){
            DialedDigitManager.releasePlayer(this);
        }

        this.loop.cancel();
    }

    void addDialedDigit(byte digit){
        dialed_id.add(digit);
    }

    void removeDialedDigit(){
        // backspace on an empty address does nothing
        if(!dialed_id.isEmpty()){
            dialed_id.remove(dialed_id.size() - 1);
        }
    }

    void cancelPortalActivation(){
        // idlebe is only called while the portal still has a location; the loop calls this method
        // exactly when the location is gone.
        if(portal.getLocation() != null){
            portal.idlebe();
        }

        this.loop.cancel();

        if(DialedDigitManager.isTracking(player)){
            DialedDigitManager.releasePlayer(this);
        }
    }

    void activatePortal(){
        // Leaving the manager and stopping the loop come first, so the address display ends before
        // the dial is used.
        if(DialedDigitManager.isTracking(player)){
            DialedDigitManager.releasePlayer(this);
        }

        this.loop.cancel();

        // An empty dial is not connected: the player sees an error in the action bar and the
        // portal is reset through cancelPortalActivation, which cancels the loop and checks the
        // manager a second time.
        if(dialed_id.size() > 0) {
            // The address is read before dialed_id is cleared, since it is computed from that
            // list.
            long target_address = getCurrentDialedAddress();

            dialed_id.clear();
            portal.connect(target_address);
        }
        else {
            player.sendActionBar(
                    Component.text("Invalid Portal ID")
                            .color(NamedTextColor.RED)
            );

            cancelPortalActivation();
        }
    }

    long getCurrentDialedAddress(){
        // Each step shifts the total one decimal place left and adds the next digit, so digits 4,
        // 0, 7 give 4, then 40, then 407; an empty dial gives 0.
        if(dialed_id.size() > 0) {
            long id = dialed_id.get(0);
            for (int i = 1; i < dialed_id.size(); i++) {
                id *= 10;
                id += dialed_id.get(i);
            }

            return id;
        }
        else
            return 0;
    }
}
