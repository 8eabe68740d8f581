// Stand-in of the Paper server: the entry point that starts a server with one plug-in, for tests and the console.
package standin;

import java.nio.file.Path;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Host {
    private final ServerImpl server = new ServerImpl();
    private final Path path;
    private PluginDesc plugin;

    private Host(Path path) { this.path = path; }

    /** Starts a server with the worlds world, world_nether and world_the_end, loads the plug-in (jar or classes directory) and enables it. */
    public static Host start(Path plugin) {
        Host host = new Host(plugin);
        host.plugin = host.server.load(plugin);
        host.server.enable(host.plugin);
        return host;
    }

    public Server server() { return server; }
    public JavaPlugin plugin() { return plugin.plugin; }
    public World world(String name) { return server.getWorld(name); }
    public CommandSender console() { return server.console; }

    /** The player joins at the overworld spawn (PlayerJoinEvent); an online player is returned as is. */
    public Player join(String name, boolean op) { return server.join(name, op); }

    /** The player leaves (PlayerQuitEvent). */
    public void quit(String name) { server.quit(name); }

    /** Runs a command line such as "/list_portals 1 2"; false when no such command exists. */
    public boolean command(CommandSender sender, String line) { return server.dispatch(sender, line); }

    /** Fires a TabCompleteEvent for the typed buffer and gives the completions. */
    public List<String> tabComplete(CommandSender sender, String buffer) { return server.tabComplete(sender, buffer); }

    /** Lets n full ticks pass. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** The number of full ticks so far. */
    public long currentTick() { return server.scheduler.currentTick(); }

    /** A server restart: the plug-in is disabled and a fresh instance loaded and enabled; worlds and players stay. */
    public void reload() {
        server.unload(plugin);
        plugin = server.load(path);
        server.enable(plugin);
    }

    /** Disables the plug-in. */
    public void stop() { server.unload(plugin); }

    /** Prints a line to standard output. */
    public void print(String line) { server.print(line); }
}
