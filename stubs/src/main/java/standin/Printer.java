// Stand-in of the Paper server: an audience whose messages the server prints, naming the receiver.
package standin;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import org.jetbrains.annotations.NotNull;

interface Printer extends Audience {
    ServerImpl server();

    /** The receiver's name in printed lines, e.g. "Steve", "console", "world world_nether". */
    String label();

    @Override default void sendMessage(@NotNull Component message) {
        server().print("[" + label() + "] " + ServerImpl.plain(message) + buttons(message));
    }

    /** The chat buttons of a message and the commands they run, as a client shows them: " [Yes: /cmd]". */
    static String buttons(Component c) {
        StringBuilder b = new StringBuilder();
        if (c.clickEvent() != null && c.clickEvent().action() == ClickEvent.Action.RUN_COMMAND)
            b.append(" [").append(ServerImpl.plain(c.children(List.of()))).append(": ").append(c.clickEvent().value()).append(']');
        c.children().forEach(child -> b.append(buttons(child)));
        return b.toString();
    }

    @Override @Deprecated default void sendMessage(@NotNull Identity source, @NotNull Component message, @NotNull MessageType type) {
        sendMessage(message);
    }

    @Override default void sendActionBar(@NotNull Component message) {
        server().print("[" + label() + " action bar] " + ServerImpl.plain(message));
    }
}
