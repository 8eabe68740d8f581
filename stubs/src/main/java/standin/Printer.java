// Stand-in of the Paper server: an audience whose messages the server prints, naming the receiver.
package standin;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.NotNull;

interface Printer extends Audience {
    ServerImpl server();

    /** The receiver's name in printed lines, e.g. "Steve", "console", "world world_nether". */
    String label();

    @Override default void sendMessage(@NotNull Component message) {
        server().print("[" + label() + "] " + ServerImpl.plain(message));
    }

    @Override @Deprecated default void sendMessage(@NotNull Identity source, @NotNull Component message, @NotNull MessageType type) {
        sendMessage(message);
    }

    @Override default void sendActionBar(@NotNull Component message) {
        server().print("[" + label() + " action bar] " + ServerImpl.plain(message));
    }
}
