// Stand-in of the Paper server: the text console, a line at a time (main class of paper-standin.jar).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private static final String USAGE = "lines: /<command> [args], tick [n], stop, join <player> [op], quit <player>,"
            + " <player> /<command>|tab <text>|tp <x> <y> <z> [yaw] [world]|hold <material>|slot <n>|gamemode <mode>"
            + "|place <x> <y> <z> <block>|use <x> <y> <z>|drop|pickup, setblock <x> <y> <z> <block> [world],"
            + " summon <type> <x> <y> <z> [world] [yaw] [tag...], kill <uuid>, score <objective> <entry> <value>,"
            + " datapack <name>, look <x> <y> <z> <r> [world], gamerule <rule> <true|false> [world], reload";
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w{1,16})\\s+(\\S+)(?:\\s(.*))?");

    private interface Line { void run(String[] w); }

    private interface Act { void run(PlayerImpl p, String[] w, String rest); }

    private final Host host;
    private final ServerImpl server;
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private final Map<String, Act> acts = new LinkedHashMap<>();
    private long reportedParticles, reportedSounds, reportedStops;
    private boolean stopped;

    public Console(Host host) {
        this.host = host;
        this.server = (ServerImpl) host.server();
        lines.put("tick", w -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1));
        lines.put("stop", w -> {
            host.stop();
            stopped = true;
            print("server stopped");
        });
        lines.put("join", w -> {
            if (server.playerExact(w[1]) != null) print(w[1] + " is already online");
            else host.join(w[1], w.length > 2 && w[2].equals("op"));
        });
        lines.put("quit", w -> {
            if (server.playerExact(w[1]) == null) print(w[1] + " is not online");
            else host.quit(w[1]);
        });
        lines.put("setblock", w -> {
            WorldImpl world = world(w, 5, null);
            world.setBlock(i(w[1]), i(w[2]), i(w[3]), block(w[4]));
            print("set " + w[1] + " " + w[2] + " " + w[3] + " " + world.blockData(i(w[1]), i(w[2]), i(w[3])).getAsString() + " in " + world.name);
        });
        lines.put("summon", w -> {
            EntityType type = EntityType.valueOf(w[1].toUpperCase(Locale.ROOT));
            int next = 5;
            WorldImpl world = server.getWorld(w.length > next ? w[next] : "");
            if (world != null) next++;
            else world = server.worlds.get(0);
            float yaw = 0;
            if (w.length > next && w[next].matches("-?[0-9.]+")) yaw = Float.parseFloat(w[next++]);
            EntityImpl e = (EntityImpl) world.spawnEntity(new Location(world, d(w[2]), d(w[3]), d(w[4]), yaw, 0), type);
            e.tags.addAll(Arrays.asList(w).subList(next, w.length));
            print("summoned " + w[1] + " " + e.id);
        });
        lines.put("kill", w -> {
            EntityImpl e = server.worlds.stream().map(x -> x.entities.get(java.util.UUID.fromString(w[1])))
                    .filter(x -> x != null).findFirst().orElse(null);
            if (e == null) print("no entity " + w[1]);
            else {
                if (e instanceof PlayerImpl p) {
                    p.health = 0;
                    p.die();
                } else e.remove();
                print("killed " + w[1]);
            }
        });
        lines.put("score", w -> {
            server.scoreboard.set(w[1], w[2], Integer.parseInt(w[3]));
            print("score " + w[1] + " " + w[2] + " = " + w[3]);
        });
        lines.put("datapack", w -> {
            server.addDatapack(w[1]);
            print("datapack " + w[1] + " enabled");
        });
        lines.put("look", this::look);
        lines.put("gamerule", w -> {
            GameRule<?> rule = GameRule.getByName(w[1]);
            if (rule == null) throw new IllegalArgumentException("unknown game rule " + w[1]);
            WorldImpl world = world(w, 3, null);
            world.rules.put(rule, Boolean.parseBoolean(w[2]));
            print("gamerule " + w[1] + " = " + world.rules.get(rule) + " in " + world.name);
        });
        lines.put("reload", w -> {
            host.reload();
            print("reloaded");
        });

        acts.put("tab", (p, w, rest) -> {
            List<String> completions = host.tabComplete(p, rest == null ? "" : rest);
            print("[" + p.name + " tab] " + (completions.isEmpty() ? "(none)" : String.join(" ", completions.stream().sorted().toList())));
        });
        acts.put("tp", (p, w, rest) -> {
            int next = 5;
            float yaw = p.yaw;
            if (w.length > next && w[next].matches("-?[0-9.]+")) yaw = Float.parseFloat(w[next++]);
            WorldImpl world = world(w, next, p);
            p.teleport(new Location(world, d(w[2]), d(w[3]), d(w[4]), yaw, p.pitch));
            print(p.name + " is at " + String.format(Locale.ROOT, "%.2f %.2f %.2f yaw %.1f", p.x, p.y, p.z, p.yaw) + " in " + p.world.name);
        });
        acts.put("hold", (p, w, rest) -> {
            p.inventory.setItem(p.inventory.getHeldItemSlot(), new ItemStack(material(w[2])));
            print(p.name + " holds " + describe(p.inventory.getItemInMainHand()) + " in slot " + p.inventory.getHeldItemSlot());
        });
        acts.put("slot", (p, w, rest) -> {
            int slot = Integer.parseInt(w[2]);
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("slot must be 0 to 8");
            PlayerItemHeldEvent event = new PlayerItemHeldEvent(p, slot);
            server.callEvent(event);
            if (!event.isCancelled()) p.inventory.setHeldItemSlot(slot);
            print(p.name + " selected slot " + slot + cancelled(event.isCancelled()));
        });
        acts.put("gamemode", (p, w, rest) -> {
            p.setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
            print(p.name + " is in " + p.mode.name().toLowerCase(Locale.ROOT) + " mode");
        });
        acts.put("place", (p, w, rest) -> {
            int x = i(w[2]), y = i(w[3]), z = i(w[4]);
            BlockData before = p.world.blockData(x, y, z), placed = block(w[5]);
            p.world.setBlock(x, y, z, placed);
            BlockPlaceEvent event = new BlockPlaceEvent(p.world.getBlockAt(x, y, z), p);
            server.callEvent(event);
            if (event.isCancelled()) p.world.setBlock(x, y, z, before);
            print(p.name + " placed " + placed.getAsString() + " at " + x + " " + y + " " + z + cancelled(event.isCancelled()));
        });
        acts.put("use", (p, w, rest) -> {
            int x = i(w[2]), y = i(w[3]), z = i(w[4]);
            ItemStack item = p.inventory.getItem(EquipmentSlot.HAND);
            String used = describe(item);
            // The interaction point is always the top centre of the target block; Paper reports
            // the exact point on the block that the player interacted with.
            PlayerInteractEvent event = new PlayerInteractEvent(p, item.getType() == Material.AIR ? null : item,
                    EquipmentSlot.HAND, new Location(p.world, x + 0.5, y + 1, z + 0.5));
            server.callEvent(event);
            print(p.name + " used " + used + " on " + x + " " + y + " " + z + cancelled(event.isCancelled()));
        });
        acts.put("drop", (p, w, rest) -> {
            int slot = p.inventory.getHeldItemSlot();
            ItemStack stack = p.inventory.getItem(slot);
            if (stack == null) {
                print(p.name + " has nothing to drop");
                return;
            }
            p.inventory.setItem(slot, null);
            double yaw = Math.toRadians(p.yaw);
            Location at = new Location(p.world, p.x - Math.sin(yaw), p.y + p.eyeHeight() - 0.3, p.z + Math.cos(yaw));
            EntityImpl.ItemImpl item = (EntityImpl.ItemImpl) p.world.dropItem(at, stack);
            PlayerDropItemEvent event = new PlayerDropItemEvent(p, item);
            server.callEvent(event);
            if (event.isCancelled()) {
                item.remove();
                p.inventory.setItem(p.inventory.getItem(slot) == null ? slot : p.inventory.firstEmpty(), stack);
            }
            print(p.name + " dropped " + describe(stack) + cancelled(event.isCancelled()));
        });
        acts.put("pickup", (p, w, rest) -> {
            // Picks up only when this line runs, taking the nearest dropped item within 2 blocks;
            // a Paper server picks up items by itself when a player touches them.
            EntityImpl.ItemImpl item = p.world.getEntitiesByClass(EntityImpl.ItemImpl.class).stream()
                    .filter(e -> e.getLocation().distance(p.getLocation()) <= 2)
                    .min(Comparator.comparingDouble(e -> e.getLocation().distance(p.getLocation()))).orElse(null);
            int slot = p.inventory.getItem(p.inventory.getHeldItemSlot()) == null ? p.inventory.getHeldItemSlot() : p.inventory.firstEmpty();
            if (item == null || slot < 0) {
                print(p.name + (item == null ? " finds nothing to pick up" : "'s inventory is full"));
                return;
            }
            EntityPickupItemEvent event = new EntityPickupItemEvent(p, item);
            server.callEvent(event);
            if (!event.isCancelled()) {
                p.inventory.setItem(slot, item.getItemStack());
                item.remove();
            }
            print(p.name + " picked up " + describe(item.stack) + " into slot " + slot + cancelled(event.isCancelled()));
        });
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-standin.jar <plug-in jar or classes directory>");
            System.exit(2);
        }
        Console console = new Console(Host.start(Path.of(args[0])));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.stopped && (line = in.readLine()) != null) {
            System.out.println("> " + line);
            console.execute(line);
        }
        if (!console.stopped) console.execute("stop");
    }

    public boolean isStopped() { return stopped; }

    /** Runs one console line; a bad line prints an error or the usage. */
    public void execute(String line) {
        if (line.isBlank() || line.strip().startsWith("#")) return;
        line = line.stripLeading();
        try {
            if (stopped) {
                print("the server is stopped");
                return;
            }
            if (line.startsWith("/")) {
                host.command(host.console(), line.stripTrailing());
                return;
            }
            String[] w = line.strip().split("\\s+");
            Matcher m = PLAYER_LINE.matcher(line);
            if (lines.containsKey(w[0])) lines.get(w[0]).run(w);
            else if (m.matches() && (m.group(2).startsWith("/") || acts.containsKey(m.group(2)))) {
                PlayerImpl p = (PlayerImpl) host.join(m.group(1), false);
                if (m.group(2).startsWith("/")) host.command(p, (m.group(2) + (m.group(3) == null ? "" : " " + m.group(3))).stripTrailing());
                else acts.get(m.group(2)).run(p, w, m.group(3));
            } else print("unknown line: " + line.strip() + "; " + USAGE);
        } catch (ArrayIndexOutOfBoundsException e) {
            print("missing arguments in: " + line.strip() + "; " + USAGE);
        } catch (RuntimeException e) {
            print("error in: " + line.strip() + ": " + (e.getMessage() == null ? e : e.getMessage()));
        }
    }

    private void print(String line) { host.print(line); }

    private void tick(int n) {
        host.tick(n);
        long particles = server.worlds.stream().mapToLong(x -> x.particles).sum();
        long sounds = server.worlds.stream().mapToLong(x -> x.sounds).sum();
        long stops = server.worlds.stream().mapToLong(x -> x.stoppedSounds).sum();
        print("ticked " + n + " (tick " + host.currentTick() + "): " + (particles - reportedParticles) + " particles, "
                + (sounds - reportedSounds) + " sounds" + (stops > reportedStops ? ", " + (stops - reportedStops) + " sounds stopped" : ""));
        reportedParticles = particles;
        reportedSounds = sounds;
        reportedStops = stops;
    }

    /** The non-air blocks and the entities within r of a point (a cube), sorted. */
    private void look(String[] w) {
        double cx = d(w[1]), cy = d(w[2]), cz = d(w[3]), r = d(w[4]);
        WorldImpl world = world(w, 5, null);
        List<WorldImpl.Pos> blocks = world.blocks.keySet().stream()
                .filter(p -> Math.abs(p.x() - cx) <= r && Math.abs(p.y() - cy) <= r && Math.abs(p.z() - cz) <= r)
                .sorted(Comparator.comparingInt(WorldImpl.Pos::x).thenComparingInt(WorldImpl.Pos::y).thenComparingInt(WorldImpl.Pos::z))
                .toList();
        List<EntityImpl> entities = world.entities.values().stream()
                .filter(e -> Math.abs(e.x - cx) <= r && Math.abs(e.y - cy) <= r && Math.abs(e.z - cz) <= r)
                .sorted(Comparator.comparing((EntityImpl e) -> e.type).thenComparingDouble(e -> e.x)
                        .thenComparingDouble(e -> e.y).thenComparingDouble(e -> e.z)).toList();
        print("look " + w[1] + " " + w[2] + " " + w[3] + " within " + w[4] + " in " + world.name + ": " + blocks.size()
                + " blocks, " + entities.size() + " entities");
        for (WorldImpl.Pos p : blocks) print(p.x() + " " + p.y() + " " + p.z() + " " + world.blocks.get(p).getAsString());
        for (EntityImpl e : entities) {
            String extra = e instanceof PlayerImpl pl ? " " + pl.name
                    : e instanceof EntityImpl.ItemImpl i ? " " + describe(i.stack)
                    : e instanceof EntityImpl.FallingImpl f ? " " + f.data.getAsString() : "";
            print("entity " + e.type.name().toLowerCase(Locale.ROOT) + String.format(Locale.ROOT, " %.2f %.2f %.2f", e.x, e.y, e.z)
                    + extra + (e.name == null ? "" : " \"" + ServerImpl.plain(e.name) + "\"") + (e.tags.isEmpty() ? "" : " " + e.tags));
        }
    }

    /** "minecraft:name xN" plus the display name in quotes. */
    private static String describe(ItemStack s) {
        if (s == null || s.getType() == Material.AIR) return "minecraft:air";
        ItemMeta meta = s.getItemMeta();
        return "minecraft:" + s.getType().name().toLowerCase(Locale.ROOT) + " x" + s.getAmount()
                + (meta.displayName() == null ? "" : " \"" + ServerImpl.plain(meta.displayName()) + "\"");
    }

    private static String cancelled(boolean c) { return c ? " (cancelled)" : ""; }

    /** The world named (or keyed) by w[i], else the player's, else the overworld. */
    private WorldImpl world(String[] w, int i, PlayerImpl p) {
        if (w.length <= i) return p != null ? p.world : server.worlds.get(0);
        WorldImpl world = server.getWorld(w[i]);
        if (world == null && org.bukkit.NamespacedKey.fromString(w[i]) != null) world = server.getWorld(org.bukkit.NamespacedKey.fromString(w[i]));
        if (world == null) throw new IllegalArgumentException("unknown world " + w[i]);
        return world;
    }

    private static Material material(String name) {
        return Material.valueOf(name.replaceFirst("^minecraft:", "").toUpperCase(Locale.ROOT));
    }

    private static BlockData block(String text) { return Data.parse(text.contains(":") ? text : "minecraft:" + text); }

    private static double d(String s) { return Double.parseDouble(s); }

    private static int i(String s) { return (int) Math.floor(Double.parseDouble(s)); }
}
