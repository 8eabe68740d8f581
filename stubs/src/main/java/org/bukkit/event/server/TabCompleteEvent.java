// Stand-in of the Paper API: org.bukkit.event.server.TabCompleteEvent.
package org.bukkit.event.server;

import java.util.List;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

/**
 * Not Cancellable and without Bukkit's isCommand flag.
 */
public class TabCompleteEvent extends Event {
    private final CommandSender sender;
    private final String buffer;
    private List<String> completions;

    public TabCompleteEvent(CommandSender sender, String buffer, List<String> completions) {
        this.sender = sender;
        this.buffer = buffer;
        this.completions = completions;
    }

    public CommandSender getSender() { return sender; }
    public String getBuffer() { return buffer; }
    public List<String> getCompletions() { return completions; }
    public void setCompletions(List<String> completions) {
        if (completions == null) throw new IllegalArgumentException("Completions must not be null");
        this.completions = completions;
    }
}
