// Stand-in of the Paper server: worlds, players, plug-ins, commands, events, permissions and the tick.
package standin;

import io.papermc.paper.datapack.Datapack;
import io.papermc.paper.datapack.DatapackManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.structure.Structure;
import org.bukkit.structure.StructureManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerImpl implements Server, PluginManager, ScoreboardManager, DatapackManager, StructureManager {
    static final Logger LOG = LoggerFactory.getLogger("Server");
    final Scheduler scheduler = new Scheduler();
    final List<WorldImpl> worlds = List.of(new WorldImpl(this, "world", "overworld", Biome.PLAINS),
            new WorldImpl(this, "world_nether", "the_nether", Biome.NETHER_WASTES),
            new WorldImpl(this, "world_the_end", "the_end", Biome.THE_END));
    final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    /** Players who left, kept as a server keeps their data: place, inventory, op flag. */
    final Map<String, PlayerImpl> left = new HashMap<>();
    final List<PlayerImpl> respawns = new ArrayList<>();
    final List<PluginDesc> plugins = new ArrayList<>();
    final Map<String, Cmd> commands = new TreeMap<>();
    final List<Handler> handlers = new ArrayList<>();
    final Map<String, String> permissionDefaults = new HashMap<>();
    final Scores scoreboard = new Scores();
    final List<Pack> packs = new ArrayList<>(List.of(new Pack("vanilla")));
    final ConsoleSender console = new ConsoleSender();

    record Cmd(PluginDesc owner, PluginCommand command, String permission, String permissionMessage, String usage) {}

    record Handler(PluginDesc owner, Listener listener, Method method, Class<?> type) {}

    // ---- output

    static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    public void print(String line) { System.out.println(line); }

    // ---- Server

    @Override public List<World> getWorlds() { return new ArrayList<>(worlds); }

    @Override public WorldImpl getWorld(String name) {
        return worlds.stream().filter(w -> w.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public WorldImpl getWorld(UUID uid) { return worlds.stream().filter(w -> w.uid.equals(uid)).findFirst().orElse(null); }
    @Override public WorldImpl getWorld(NamespacedKey key) { return worlds.stream().filter(w -> w.key.equals(key)).findFirst().orElse(null); }

    /** The online player of that name (any case), else the one whose name starts with it, shortest first. */
    @Override public PlayerImpl getPlayer(String name) {
        PlayerImpl exact = playerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        return players.values().stream().filter(p -> p.name.toLowerCase(Locale.ROOT).startsWith(lower))
                .min((a, b) -> a.name.length() - b.name.length()).orElse(null);
    }

    PlayerImpl playerExact(String name) {
        return players.values().stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public PlayerImpl getPlayer(UUID id) { return players.values().stream().filter(p -> p.id.equals(id)).findFirst().orElse(null); }
    /**
     * Returns a snapshot copy, so players who join or quit later do not show in it, unlike Bukkit,
     * which returns a live unmodifiable view.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public PluginManager getPluginManager() { return this; }

    @Override public PluginCommand getPluginCommand(String name) {
        Cmd c = commands.get(name.toLowerCase(Locale.ROOT));
        return c == null ? null : c.command;
    }

    @Override public BlockData createBlockData(String data) { return Data.parse(data); }
    @Override public ScoreboardManager getScoreboardManager() { return this; }
    @Override public Scoreboard getMainScoreboard() { return scoreboard; }
    @Override public StructureManager getStructureManager() { return this; }
    /**
     * Always empty in this stub, unlike Paper, which returns the structures currently registered
     * with the manager.
     */
    @Override public Map<NamespacedKey, Structure> getStructures() { return Map.of(); }
    @Override public DatapackManager getDatapackManager() { return this; }
    @Override public Collection<Datapack> getPacks() { return new ArrayList<>(packs); }
    @Override public Collection<Datapack> getEnabledPacks() { return new ArrayList<>(packs.stream().filter(p -> p.enabled).toList()); }

    /** Adds an enabled data pack, or enables the one of that name. */
    public void addDatapack(String name) {
        packs.stream().filter(p -> p.name.equals(name)).findFirst().orElseGet(() -> {
            Pack p = new Pack(name);
            packs.add(p);
            return p;
        }).enabled = true;
    }

    static final class Pack implements Datapack {
        final String name;
        boolean enabled = true;

        Pack(String name) { this.name = name; }

        @Override public String getName() { return name; }
        @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }
    }

    // ---- plug-ins

    @Override public Plugin[] getPlugins() { return plugins.stream().map(d -> d.plugin).toArray(Plugin[]::new); }

    @Override public Plugin getPlugin(String name) {
        return plugins.stream().filter(d -> d.name.equals(name)).map(d -> (Plugin) d.plugin).findFirst().orElse(null);
    }

    PluginDesc desc(Plugin plugin) {
        return plugins.stream().filter(d -> d.plugin == plugin).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Not a plug-in of this server: " + plugin));
    }

    PluginDesc load(Path path) {
        PluginDesc d = new PluginDesc(this, path);
        plugins.add(d);
        return d;
    }

    /** Registers its permissions and commands, then calls onEnable; a failing onEnable disables it again. */
    @SuppressWarnings("unchecked")
    void enable(PluginDesc d) {
        if (d.enabled) return;
        d.permissions.forEach((perm, spec) -> permissionDefaults.put(perm.toLowerCase(Locale.ROOT),
                spec instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));
        d.commands.forEach((name, spec) -> {
            Map<String, Object> m = spec instanceof Map<?, ?> s ? (Map<String, Object>) s : Map.of();
            Cmd cmd = new Cmd(d, new PluginCommand(name), (String) m.get("permission"),
                    (String) m.get("permission-message"), m.containsKey("usage") ? String.valueOf(m.get("usage")) : "/" + name);
            List<String> labels = new ArrayList<>(List.of(name));
            if (m.get("aliases") instanceof List<?> list) list.forEach(a -> labels.add(String.valueOf(a)));
            else if (m.get("aliases") != null) labels.add(String.valueOf(m.get("aliases")));
            for (String label : new ArrayList<>(labels)) labels.add(d.name + ":" + label);
            // A later plug-in's label or alias replaces an earlier one here, unlike Bukkit, which
            // keeps the first holder and leaves the clashing command reachable only by its
            // plug-in-prefixed label.
            labels.forEach(label -> commands.put(label.toLowerCase(Locale.ROOT), cmd));
        });
        d.logger.info("Enabling {} v{}", d.name, d.version);
        d.enabled = true;
        try {
            d.plugin.onEnable();
        } catch (Throwable e) {
            LOG.error("Error occurred while enabling {} v{} (Is it up to date?)", d.name, d.version, e);
            disable(d);
        }
    }

    /** Calls onDisable once, then cancels the plug-in's tasks and drops its listeners. */
    void disable(PluginDesc d) {
        if (!d.enabled) return;
        d.logger.info("Disabling {} v{}", d.name, d.version);
        d.enabled = false;
        try {
            d.plugin.onDisable();
        } catch (Throwable e) {
            LOG.error("Error occurred while disabling {} v{}", d.name, d.version, e);
        }
        scheduler.cancelTasks(d.plugin);
        handlers.removeIf(h -> h.owner == d);
    }

    /** The plug-in leaves the server: disabled, its commands dropped, its class loader closed. */
    void unload(PluginDesc d) {
        disable(d);
        plugins.remove(d);
        commands.values().removeIf(c -> c.owner == d);
        d.close();
    }

    @Override public void disablePlugin(Plugin plugin) { disable(desc(plugin)); }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        PluginDesc d = desc(plugin);
        if (!d.enabled) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        // Only public methods, inherited ones included, are found here, while Bukkit also picks up
        // private and other non-public handler methods declared on the listener class.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                // The annotation's priority and ignoreCancelled are not read, so handlers run in
                // registration order, unlike Bukkit, which runs them from LOWEST to MONITOR
                // priority and skips cancelled events for ignoreCancelled handlers.
                handlers.add(new Handler(d, listener, m, m.getParameterTypes()[0]));
            }
        }
    }

    /** Calls every registered handler whose parameter type accepts the event, in registration order. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.type.isInstance(event) || !handlers.contains(h)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                LOG.error("Could not pass event {} to {} v{}", event.getClass().getSimpleName(), h.owner.name, h.owner.version, e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Permissions declared in a plugin.yml follow their default; undeclared ones are for operators. */
    boolean permission(String name, boolean op) {
        String d = permissionDefaults.get(name.toLowerCase(Locale.ROOT));
        if (d == null) return op;
        return switch (d.toLowerCase(Locale.ROOT).replaceAll("[\\s_]", "")) {
            case "true" -> true;
            case "false" -> false;
            case "notop", "!op", "notoperator", "!operator", "notadmin", "!admin" -> !op;
            default -> op;
        };
    }

    // ---- commands

    /** Runs "/label args..." (the slash is optional) for the sender; false when there is no such command. */
    boolean dispatch(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        Cmd cmd = commands.get(label);
        if (cmd == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        if (cmd.permission != null && !sender.hasPermission(cmd.permission)) {
            // The permission-message is sent as one line, with no <permission> placeholder filled
            // in, and is sent even when empty, unlike Bukkit, which splits it into lines, replaces
            // the placeholder and sends nothing for an empty message.
            sender.sendMessage(Component.text(cmd.permissionMessage != null ? cmd.permissionMessage : "I'm sorry, but you do not "
                    + "have permission to perform this command. Please contact the server administrators if you believe "
                    + "that this is in error.", NamedTextColor.RED));
            return true;
        }
        try {
            if (!cmd.owner.enabled)
                throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + cmd.owner.name + " - plugin is disabled.");
            CommandExecutor executor = cmd.command.getExecutor();
            if ((executor == null || !executor.onCommand(sender, cmd.command, label, args)) && !cmd.usage.isEmpty())
                for (String usage : cmd.usage.replace("<command>", label).split("\n")) sender.sendMessage(Component.text(usage));
        } catch (Throwable e) {
            LOG.error("Unhandled exception executing command '{}' in plugin {} v{}", line, cmd.owner.name, cmd.owner.version, e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
        }
        return true;
    }

    /** Fires a TabCompleteEvent for the typed buffer, starting from command labels or player names. */
    List<String> tabComplete(CommandSender sender, String buffer) {
        String text = buffer.startsWith("/") ? buffer.substring(1) : buffer;
        int space = text.indexOf(' ');
        List<String> initial = new ArrayList<>();
        if (space < 0) {
            commands.keySet().stream().filter(l -> l.startsWith(text.toLowerCase(Locale.ROOT))).forEach(l -> initial.add("/" + l));
        } else if (commands.containsKey(text.substring(0, space).toLowerCase(Locale.ROOT))) {
            String last = text.substring(text.lastIndexOf(' ') + 1).toLowerCase(Locale.ROOT);
            players.values().stream().filter(p -> p.name.toLowerCase(Locale.ROOT).startsWith(last)).forEach(p -> initial.add(p.name));
        }
        TabCompleteEvent event = new TabCompleteEvent(sender, buffer, initial);
        callEvent(event);
        return event.getCompletions();
    }

    // ---- players and time

    PlayerImpl join(String name, boolean op) {
        PlayerImpl p = playerExact(name);
        if (p != null) return p;
        if (!name.matches("[A-Za-z0-9_]{1,16}")) throw new IllegalArgumentException("Invalid player name: " + name);
        p = left.remove(name);
        if (p != null) p.online = true;
        p = (p != null ? p.world : worlds.get(0)).add(p != null ? p : new PlayerImpl(name, op, worlds.get(0).getSpawnLocation()));
        players.put(name, p);
        callEvent(new PlayerJoinEvent(p));
        print(name + " joined the game");
        return p;
    }

    void quit(String name) {
        PlayerImpl p = playerExact(name);
        if (p == null) return;
        callEvent(new PlayerQuitEvent(p));
        p.online = false;
        p.world.entities.remove(p.id);
        players.remove(p.name);
        left.put(p.name, p);
        respawns.remove(p);
        print(p.name + " left the game");
    }

    /** One full tick: dead players respawn, due tasks run, entities age. */
    void tick() {
        List<PlayerImpl> dead = new ArrayList<>(respawns);
        respawns.clear();
        dead.forEach(PlayerImpl::respawn);
        scheduler.tick();
        for (WorldImpl w : worlds)
            for (EntityImpl e : new ArrayList<>(w.entities.values())) if (!e.removed && !e.isDead()) e.tick();
    }

    /** The console: every permission, operator, its messages printed as "[console] ...". */
    final class ConsoleSender implements CommandSender, Printer {
        @Override public String getName() { return "CONSOLE"; }
        /**
         * Every permission is granted, even one declared with default false, unlike the real
         * console, which is an operator but still follows permission defaults.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public ServerImpl server() { return ServerImpl.this; }
        @Override public String label() { return "console"; }
    }
}
