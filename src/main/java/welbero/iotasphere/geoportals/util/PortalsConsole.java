/*
 * Sends chat messages with a colored tag in front, either to one command sender or to every world
 * on the server. The overloads without a color pass light purple to the colored ones. The colored
 * overloads build the same prefix: a bracketed gray scrambled "@" marker, then " Portals ", the
 * marker again and ": ", followed by the given text.
 */
package welbero.iotasphere.geoportals.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class PortalsConsole {
    public static void sendMessage(CommandSender target, Component text) {
        sendMessage(target, text, NamedTextColor.LIGHT_PURPLE);
    }

    public static void sendMessage(CommandSender target, Component text, TextColor color) {
        Component sides = Component.text("[").color(color)
                .append(Component.text("@").color(NamedTextColor.GRAY).decorate(TextDecoration.OBFUSCATED))
                .append(Component.text("]").color(color));

        // Appending the same sides component twice produces the marker on both sides of the label,
        // e.g. "[@] Portals [@]: ".
        Component title = sides.append(Component.text(" Portals ").color(color).decoration(TextDecoration.OBFUSCATED, false))
                .append(sides).append(Component.text(": ").color(color));

        target.sendMessage(title.append(text));
    }

    public static void broadcastMessage(Server server, Component text) {
        broadcastMessage(server, text, NamedTextColor.LIGHT_PURPLE);
    }

    public static void broadcastMessage(Server server, Component text, TextColor color) {
        Component sides = Component.text("[").color(color)
                .append(Component.text("@").color(NamedTextColor.GRAY).decorate(TextDecoration.OBFUSCATED))
                .append(Component.text("]").color(color));

        Component title = sides.append(Component.text(" Portals ").color(color).decoration(TextDecoration.OBFUSCATED, false))
                .append(sides).append(Component.text(": ").color(color));

        // Sends to the audience of each world that getWorlds returns, one world at a time, rather
        // than through a single server-wide call.
        server.getWorlds().forEach(w -> w.sendMessage(title.append(text)));
    }
}
