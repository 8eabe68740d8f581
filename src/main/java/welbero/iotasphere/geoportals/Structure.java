/*
 * Parses a small line-based text format into an ordered list of block-placement commands plus
 * portal metadata (name, node offset, event-horizon offset and sizes), then places, removes or
 * shows that shape around a rotated `Location`. Text comes from a classpath resource or a disk
 * file and goes through `fromstring`, which calls `tokenize` and builds `StructureCommand`s. The
 * private constructor then derives a bounding box from every target point. `spawn` runs the
 * commands in file order, sharing one set of already-placed locations. Per-state callbacks sit in
 * single slots and run only when the matching `while*` method is called.
 */
package welbero.iotasphere.geoportals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.util.ParticleSpawner;
import welbero.iotasphere.geoportals.util.PointTranslator;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Consumer;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Provides a set of instructions defining a Portal Structure
 */
public class Structure {
    /**
     * Placement commands in file order; `spawn` relies on this order when `force` is false.
     */
    private final ArrayList<StructureCommand> commands;
    /**
     * The 8 box corners: the top face first, then the bottom face, as the constructor builds them.
     */
    private final ArrayList<Vector> bounds;
    /**
     * Corners listed as one path for drawing; `showBoundingBox` indexes into it, so its order must
     * not change.
     */
    private final ArrayList<Vector> poly_bounds;
    /**
     * DHD node offset from the center, defaulting to (0, 0, 0) when the text sets no NODE.
     */
    private final Vector dhd;
    private final Vector horizon;
    private final double horizon_size;
    private final double check_size;
    private final JavaPlugin plugin;

    // Callbacks
    private Consumer<PortalStructure> while_primed;
    /**
     * Each callback slot is null until its `onWhile*` setter is called; the matching `while*`
     * method does nothing while it is null.
     */
    private Consumer<PortalStructure> while_outbound;
    private Consumer<PortalStructure> while_inbound;
    private Consumer<PortalStructure> while_blocked;
    private Consumer<PortalStructure> while_locked;
    private Consumer<PortalStructure> while_switching;

    public final String name;

    // Parses string into somewhat-usable list of instructions
    private static ArrayList<ArrayList<String>> tokenize(String data) {
        // One inner list of tokens per non-empty statement line.
        var lines = new ArrayList<ArrayList<String>>();
        var tokens = new ArrayList<String>();
        // Stack of currently open brackets; while it is non-empty, separators, line breaks and '@'
        // are kept as text, so a bracket group stays one token.
        var controls = new ArrayList<Character>();
        var controllers = new ArrayList<Character>(Arrays.asList('(', '[', '{'));
        var separators = new ArrayList<Character>(Arrays.asList(' ', ',', ';'));
        // Maps each closing bracket to its opener so only a properly nested closer pops the stack.
        var inverse = Map.ofEntries(
                Map.entry(')', '('),
                Map.entry(']', '['),
                Map.entry('}', '{')
        );

        StringBuilder token = new StringBuilder();
        boolean comment = false;

        for (int i = 0; i < data.length(); ++i) {
            char cc = data.charAt(i);

            // Inside a comment every character up to the line break is dropped.
            if (comment && (cc != '\n'))
                continue;

            // '#' is tested before bracket depth, so it starts a comment even inside brackets.
            if (cc == '#') {
                comment = true;
            }
            else if (controllers.contains(cc)) {
                // At depth zero a bracket ends the current token and starts a new one, so "a[b c]"
                // yields "a" and "[b c]".
                if (controls.size() == 0) {
                    tokens.add(token.toString());
                    token = new StringBuilder();
                    token.append(cc);
                }

                controls.add(cc);
            }
            else if (inverse.containsKey(cc) && controls.size() > 0 && controls.get(controls.size() - 1) == inverse.get(cc)) {
                controls.remove(controls.size() - 1);

                // Only the outermost closer finishes the token, so "[1 [2] 3]" stays a single
                // token.
                if (controls.size() == 0) {
                    token.append(cc);
                    tokens.add(token.toString());
                    token = new StringBuilder();
                }
            }
            else if (controls.size() == 0 && separators.contains(cc)) {
                tokens.add(token.toString());
                token = new StringBuilder();
            }
            else if (controls.size() == 0 && cc == '\n') {
                comment = false;
                tokens.add(token.toString());
                // Blank tokens are dropped here; for example "set [0 1 0] minecraft:stone" becomes
                // ["set", "[0 1 0]", "minecraft:stone"].
                lines.add((ArrayList<String>) tokens.stream().filter(x -> x.trim().length() > 0).collect(Collectors.toList()));
                token = new StringBuilder();
                tokens.clear();
            }
            else if (controls.size() == 0 && cc == '@')
            {
                tokens.add(token.toString());
                tokens.add("@");
                token = new StringBuilder();
            }
            else {
                token.append(cc);
            }
        }

        // Flushes the last statement when the text does not end with a line break.
        tokens.add(token.toString());
        lines.add((ArrayList<String>) tokens.stream().filter(x -> x.length() > 0).collect(Collectors.toList()));
        // Empty lines are removed, so indices into the result count only lines that hold tokens.
        return (ArrayList<ArrayList<String>>) lines.stream().filter(x -> x.size() > 0).collect(Collectors.toList());
    }

    // Parse condensed location string into list of Vectors
    private static ArrayList<Vector> parseLocationVector(String data) {
        // Expects one bracketed token as produced by `tokenize`, with its brackets still in place.
        assert data.charAt(0) == '[' && data.charAt(data.length() - 1) == ']';

        // Numbers are split on single spaces and read as whole numbers, three per vector; "[1 2 3
        // 4 5 6]" gives (1,2,3) and (4,5,6).
        String[] positions = data.substring(1, data.length() - 1).split(" ");
        assert positions.length % 3 == 0;

        var vectors = new ArrayList<Vector>();
        for (int i = 0; i < positions.length; i += 3) {
            vectors.add(new Vector(
                    Long.parseLong(positions[i]),
                    Long.parseLong(positions[i + 1]),
                    Long.parseLong(positions[i + 2])
            ));
        }

        return vectors;
    }

    /**
     * Reads a resource by name through the plugin's class loader, one character at a time, and
     * parses it; any exception is printed and null is returned.
     */
    public static Structure frominternalfile(JavaPlugin plugin, String name) {
        try {
            var is = plugin.getClass().getClassLoader().getResourceAsStream(name);
            assert is != null;

            var isr = new InputStreamReader(is);
            var br = new BufferedReader(isr);
            var data = new StringBuilder();
            int c;

            while ((c = br.read()) != -1) {
                data.append((char) c);
            }

            br.close();
            isr.close();
            is.close();

            return Structure.fromstring(plugin, data.toString(), name);
        }
        catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
    
    /**
     * Loads a structure from a path on disk. Any failure, including a parse error, prints the
     * stack trace and returns null.
     */
    public static Structure fromfile(JavaPlugin plugin, String fname) {
        try {
            var file = new File(fname);
            var reader = new Scanner(file);
            var data = new StringBuilder();

            // Keep spaces and line breaks, the tokenizer relies on them
            while (reader.hasNextLine()) {
                // `nextLine` strips line terminators, so one '\n' is added back per line to mark
                // statement ends for the tokenizer.
                data.append(reader.nextLine()).append('\n');
            }
            reader.close();

            return Structure.fromstring(plugin, data.toString(), fname);
        }
        catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Parses text that has no source name; "null" then appears as the name in error messages.
     */
    private static Structure fromstring(JavaPlugin plugin, String data) { return fromstring(plugin, data, "null"); }

    // Parse string or file into a list of instructions, characterized by an action and array of arguments
    private static Structure fromstring(JavaPlugin plugin, String data, String fname) {
        // Each token line is either an '@' directive or an action; the first token picks the
        // branch.
        var tokens = tokenize(data);
        var commands = new ArrayList<StructureCommand>();

        // Only a leading @DEBUG sets this, and it is what lets @EXIT stop parsing early.
        boolean debugging = false;

        String name = null;
        Vector dhd = null;
        Vector eh = null;
        // -1 marks "not set", which works because negative sizes are rejected below.
        double hsize = -1, csize = -1;

        for (int i = 0; i < tokens.size(); ++i) {
            var line = tokens.get(i);

            if (line.size() <= 0) {
                continue;
            }

            // The reported line in error messages is the zero-based index among non-empty token
            // lines.
            switch (line.get(0)) {
                // Read off not action-symbol but special value
                case "@" -> {
                    assert line.size() >= 2;

                    switch (line.get(1).trim()) {
                        case "DEBUG" -> {
                            // Directives that change parsing or naming are accepted only before
                            // the first set or fill command.
                            if (commands.size() == 0) {
                                debugging = true;
                            }
                            else {
                                throw new UnsupportedOperationException(String.format("@DEBUG specifier must be before any commands (ERROR at line %s in <%s>)", i, fname));
                            }
                        }
                        case "NAME" -> {
                            if (name != null) {
                                throw new UnsupportedOperationException(String.format("NAME is already set (ERROR at line %s in <%s>)", i, fname));
                            }

                            if (commands.size() == 0) {
                                // Tokens after NAME are joined with single spaces, so "@NAME My,
                                // Portal" names it "My Portal".
                                name = String.join(" ", line.subList(2, line.size()));
                            }
                            else {
                                throw new UnsupportedOperationException(String.format("@NAME specifier must be before any commands (ERROR at line %s in <%s>)", i, fname));
                            }
                        }
                        case "EXIT" -> {
                            if (debugging) {
                                plugin.getSLF4JLogger().warn(String.format("Manual exit from struct string after %d line(s)", commands.size()));
                                // Moving `i` past the end makes the loop stop after this
                                // iteration; commands read so far are kept.
                                i = tokens.size();
                            }
                            else {
                                plugin.getSLF4JLogger().info(String.format("Cannot EXIT without debug flag (ERROR at line %s in <%s>)", i, fname));
                            }
                        }
                        case "NODE" -> {
                            if (dhd != null) {
                                throw new UnsupportedOperationException(String.format("NODE is already set (ERROR at line %s in <%s>)", i, fname));
                            }

                            // NODE coordinates must be whole numbers, while HORIZON below accepts
                            // decimals.
                            double x = Integer.parseInt(line.get(2).trim());
                            double y = Integer.parseInt(line.get(3).trim());
                            double z = Integer.parseInt(line.get(4).trim());
                            dhd = new Vector(x, y, z);
                        }
                        case "HORIZON" -> {
                            if (eh != null) {
                                throw new UnsupportedOperationException(String.format("HORIZON is already set (ERROR at line %s in <%s>)", i, fname));
                            }

                            eh = new Vector(Double.parseDouble(line.get(2).trim()), Double.parseDouble(line.get(3).trim()), Double.parseDouble(line.get(4).trim()));
                        }

                        case "HORIZON_SIZE" -> {
                            if (hsize != -1) {
                                throw new UnsupportedOperationException(String.format("HORIZON_SIZE is already set (ERROR at line %s in <%s>)", i, fname));
                            }

                            // Unlike NODE and HORIZON, the value is parsed without trimming.
                            hsize = Double.parseDouble(line.get(2));
                            if (hsize < 0.0) {
                                throw new IllegalArgumentException(String.format("HORIZON_SIZE is negative (ERROR at line %s in <%s>)", i, fname));
                            }
                        }
                        case "CHECK_SIZE" -> {
                            if (csize != -1) {
                                throw new UnsupportedOperationException(String.format("CHECK_SIZE is already set (ERROR at line %s in <%s>)", i, fname));
                            }

                            // Zero is accepted; a missing value later falls back to the horizon
                            // size.
                            csize = Double.parseDouble(line.get(2));
                            if (csize < 0.0) {
                                throw new IllegalArgumentException(String.format("CHECK_SIZE is negative (ERROR at line %s in <%s>)", i, fname));
                            }
                        }
                        default -> {
                            throw new UnsupportedOperationException(String.format("Unrecognized '@' string: \"%s\" (ERROR at line %s in <%s>)", line.get(1), i, fname));
                        }
                    }
                }
                case "set" -> {
                    String coord = line.get(1).trim();
                    // A key written without a namespace falls back to the minecraft namespace; an
                    // invalid key gives null.
                    var block = NamespacedKey.fromString(line.get(2).trim(), null);
                    // Block state is optional, and "[]" yields the default state, so the combined
                    // string looks like "minecraft:oak_stairs[facing=east]".
                    String blockstate = line.size() > 3 ? line.get(3).trim() : "[]";
                    var position = Structure.parseLocationVector(coord);

                    assert (blockstate.charAt(0) == '[' && blockstate.charAt(blockstate.length() - 1) == ']');
                    assert block != null;
                    assert position.size() == 1;

                    // A set command is a command with a single target point.
                    commands.add(new StructureCommand(new HashSet<>(position), plugin.getServer().createBlockData(block.asString() + blockstate)));
                }
                case "fill" -> {
                    String coord = line.get(1).trim();
                    var block = NamespacedKey.fromString(line.get(2).trim(), null);
                    String blockstate = line.size() > 3 ? line.get(3).trim() : "[]";
                    var position = Structure.parseLocationVector(coord);
                    var targets = new HashSet<Vector>();

                    assert (blockstate.charAt(0) == '[' && blockstate.charAt(blockstate.length() - 1) == ']');
                    assert block != null;
                    assert position.size() == 2;

                    // The two corners may come in any order; min and max give an inclusive box.
                    Vector point1 = position.get(0);
                    Vector point2 = position.get(1);
                    long startx, endx, starty, endy, startz, endz;

                    startx = Math.min(point1.getBlockX(), point2.getBlockX());
                    endx = Math.max(point1.getBlockX(), point2.getBlockX());
                    starty = Math.min(point1.getBlockY(), point2.getBlockY());
                    endy = Math.max(point1.getBlockY(), point2.getBlockY());
                    startz = Math.min(point1.getBlockZ(), point2.getBlockZ());
                    endz = Math.max(point1.getBlockZ(), point2.getBlockZ());

                    // For corners [0 0 0 2 1 0] this covers x 0..2, y 0..1, z 0, six points in
                    // all.
                    for (long x = startx; x <= endx; ++x) {
                        for (long y = starty; y <= endy; ++y) {
                            for (long z = startz; z <= endz; ++z) {
                                targets.add(new Vector(x, y, z));
                            }
                        }
                    }

                    commands.add(new StructureCommand(targets, plugin.getServer().createBlockData(block.asString() + blockstate)));
                }
                default -> {
                    throw new UnsupportedOperationException(String.format("Unrecognized action string: \"%s\" at %s in <%s>", line.get(0), i, fname));
                }
            }
        }

        // Defaults for anything left unset
        if (dhd == null) { dhd = new Vector(0, 0, 0); }
        // The horizon defaults to five blocks above the center, with size 2.5.
        if (eh == null) { eh = new Vector(0, 5, 0); }
        if (hsize < 0.0) { hsize = 2.5; }

        // Check size follows the horizon size unless CHECK_SIZE was set; for example, HORIZON_SIZE
        // 3 alone gives both as 3.
        return new Structure(plugin, commands, name, dhd, eh, hsize, csize < 0.0 ? hsize : csize);
    }

    /**
     * Constructs {@link Structure} object from collection of {@link StructureCommand}s
     *
     * This constructor is private, to construct a new setup, use one of the {@link Structure} factory methods
     *
     * @param plugin The plugin
     * @param commands The list of commands with which to construct
     */
    private Structure(JavaPlugin plugin, @NotNull ArrayList<StructureCommand> commands, String name, @NotNull Vector dhd, @NotNull Vector event_horizon, double horizon_size, double check_size) {
        this.commands = new ArrayList<>();
        this.bounds = new ArrayList<>();
        this.poly_bounds = new ArrayList<>();

        this.while_primed = null;
        this.while_outbound = null;
        this.while_inbound = null;
        this.while_blocked = null;
        this.while_locked = null;
        this.while_switching = null;

        // Commands must be stored before the bounds loop, which reads them through
        // `getFilledLocations`.
        this.commands.addAll(commands);

        this.plugin = plugin;
        this.dhd = dhd;
        // A missing name falls back to this object's hash code, so unnamed structures still get a
        // name string.
        this.name = name == null ? String.valueOf(this.hashCode()) : name;
        this.horizon = event_horizon;
        this.horizon_size = horizon_size;
        this.check_size = check_size;

        // Find max stats for all commands
        long left_most=0, right_most=0, up_most=0, down_most=0, forward_most=0, backward_most=0;
        long x, y, z;

        for (Vector loc : getFilledLocations()) {
            x = loc.getBlockX(); y = loc.getBlockY(); z = loc.getBlockZ();

            left_most = Math.min(x, left_most);
            right_most = Math.max(x, right_most);
            up_most = Math.max(y, up_most);
            down_most = Math.min(y, down_most);
            forward_most = Math.max(z, forward_most);
            backward_most = Math.min(z, backward_most);
        }

        // Corners of the box around the structure, pushed out by half a block
        var ftl = new Vector(left_most, up_most, forward_most);
        var ftr = new Vector(right_most, up_most, forward_most);
        var btl = new Vector(left_most, up_most, backward_most);
        var btr = new Vector(right_most, up_most, backward_most);

        var fbl = new Vector(left_most, down_most, forward_most);
        var fbr = new Vector(right_most, down_most, forward_most);
        var bbl = new Vector(left_most, down_most, backward_most);
        var bbr = new Vector(right_most, down_most, backward_most);

        // The ±0.5 offsets push each corner outward by half a block on every axis, so the box
        // encloses the outer blocks rather than passing through their coordinates.
        ftl.add(new Vector(-0.5, 0.5, 0.5));
        ftr.add(new Vector(0.5, 0.5, 0.5));
        btl.add(new Vector(-0.5, 0.5, -0.5));
        btr.add(new Vector(0.5, 0.5, -0.5));

        fbl.add(new Vector(-0.5, -0.5, 0.5));
        fbr.add(new Vector(0.5, -0.5, 0.5));
        bbl.add(new Vector(-0.5, -0.5, -0.5));
        bbr.add(new Vector(0.5, -0.5, -0.5));

        // Top face in the order ftl, ftr, btr, btl, then the bottom face.
        bounds.addAll(List.of(ftl, ftr, btr, btl, bbl, fbl, fbr, bbr));
        // The path loops the top face, drops from ftl to fbl, loops the bottom face and returns to
        // ftl; three vertical edges are not on it and `showBoundingBox` draws them separately.
        poly_bounds.addAll(List.of(ftl, ftr, btr, btl, ftl, fbl, fbr, bbr, bbl, fbl, ftl));
    }

    /**
     * Constructs structure at given location
     * @param center Central block, from which all operations are measured
     * @param force false to skip locations already set by an earlier command, true to overwrite them
     */
    public void spawn(@NotNull Location center, boolean force) {
        // A fresh set per call is shared across all commands, so with `force` false the first
        // command to reach a location wins.
        var placed = new HashSet<Location>();
        for (var command : commands) {
            command.exec(center, placed, force);
        }
    }

    /**
     * Remove every block of this structure by setting it to air
     * @param center The location at which to center
     */
    public void despawn(@NotNull Location center) {
        // Every location any command touches is set to air, after rotating it around the center by
        // the center's yaw, as placement does.
        for (var target : getFilledLocations()) {
            Location dest = center.clone();
            dest.add(target);

            center.getWorld().setBlockData(PointTranslator.rotateAroundY(dest, center, center.getYaw()), Material.AIR.createBlockData());
        }
    }

    /**
     * Get the structure's DHD Node, located relative to its center
     * @return The vector of the DHD node, relative to the center
     */
    public Vector getDhdNode() {
        // Returns a copy, so callers cannot alter the stored offset.
        return dhd.clone();
    }

    /**
     * Get the location of the Event Horizon
     * @return The vector of the Event Horizon, relative to the center
     */
    public Vector getEventHorizon() {
        return horizon.clone();
    }

    /**
     * Get the size of the Event Horizon
     * @return The Event Horizon size
     */
    public double getEventHorizonSize() { return horizon_size; }

    /**
     * Get the size of the check zone around the Event Horizon
     * @return The check size, equal to the Event Horizon size unless set separately
     */
    public double getEventHorizonCheckSize() { return check_size; }

    /**
     * Get the set of relative locations in Mc Space that should be filled by a call to {@link Structure#spawn(Location, boolean)}
     * @return Set of all locations that will be set at least once, whether to a solid or to void air, if called
     */
    public HashSet<Vector> getFilledLocations() {
        // Union of all commands' targets; a point touched by several commands appears once.
        var results = new HashSet<Vector>();
        commands.forEach(c -> results.addAll(c.getTargetLocations()));
        return results;
    }

    /**
     * Get full box bounding area of structure
     * @return The list of all 8 bounding vectors
     */
    public ArrayList<Vector> getBoundingBox() {
        // Returns a new list, so callers cannot change the stored corners.
        return new ArrayList<>(bounds);
    }

    /**
     * Draws the box outline, the DHD node and the event horizon as particles at the given
     * location, rotated by its yaw.
     */
    public void showBoundingBox(Location location) {
        var eh = location.clone();
        var dhd = location.clone();

        eh.add(getEventHorizon());
        dhd.add(getDhdNode());

        var locs = poly_bounds.stream()
                .map(v -> new Location(location.getWorld(), location.getX() + v.getX(), location.getY() + v.getY(), location.getZ() + v.getZ()))
                .collect(Collectors.toCollection(ArrayList::new));
        // Lifts the outline half a block before rotating.
        locs.forEach(l -> l.add(0, 0.5, 0));
        // The yaw is cast to int before rotation, as in `StructureCommand.exec`.
        locs = PointTranslator.rotateAroundY(locs, location, (int) location.getYaw());

        ParticleSpawner.spawnParticlePolygon(Particle.DUST_COLOR_TRANSITION,
                locs, 0.25, 0, 0, 0, 0,
                new Particle.DustTransition(Color.AQUA, Color.BLUE, 1), 10, true);

        location.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION,
                PointTranslator.rotateAroundY(dhd, location, (int) location.getYaw()),
                10, 0, 0, 0,
                0.25, new Particle.DustTransition(Color.RED, Color.ORANGE, 1),
                true);

        location.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION,
                PointTranslator.rotateAroundY(eh, location, (int) location.getYaw()),
                10, 0, 0, 0,
                0.25, new Particle.DustTransition(Color.GREEN, Color.LIME, 1),
                true);

        // Indices follow the order of `poly_bounds`: 0-5 is ftl-fbl, 1-6 ftr-fbr, 2-7 btr-bbr and
        // 3-8 btl-bbl, giving the vertical edges.
        ParticleSpawner.spawnParticleLine(Particle.DUST_COLOR_TRANSITION, locs.get(0), locs.get(5), 0.25, 0, 0, 0, 0,
                new Particle.DustTransition(Color.AQUA, Color.BLUE, 1), 10, true);
        ParticleSpawner.spawnParticleLine(Particle.DUST_COLOR_TRANSITION, locs.get(1), locs.get(6), 0.25, 0, 0, 0, 0,
                new Particle.DustTransition(Color.AQUA, Color.BLUE, 1), 10, true);
        ParticleSpawner.spawnParticleLine(Particle.DUST_COLOR_TRANSITION, locs.get(2), locs.get(7), 0.25, 0, 0, 0, 0,
                new Particle.DustTransition(Color.AQUA, Color.BLUE, 1), 10, true);
        ParticleSpawner.spawnParticleLine(Particle.DUST_COLOR_TRANSITION, locs.get(3), locs.get(8), 0.25, 0, 0, 0, 0,
                new Particle.DustTransition(Color.AQUA, Color.BLUE, 1), 10, true);
    }

    /**
     * Consumer set here will be run while the Geoportal is primed
     */
    public void onWhilePrimed(Consumer<PortalStructure> callback) {
        // One slot per state: a new callback replaces the previous one, and passing null clears
        // it.
        while_primed = callback;
    }

    /**
     * Consumer set here will be run while the Geoportal is outbound
     */
    public void onWhileOutbound(Consumer<PortalStructure> callback) {
        while_outbound = callback;
    }

    /**
     * Consumer set here will be run while the Geoportal is inbound
     */
    public void onWhileInbound(Consumer<PortalStructure> callback) {
        while_inbound = callback;
    }

    /**
     * Consumer set here will be run by a blocked Geoportal
     */
    public void onWhileBlocked(Consumer<PortalStructure> callback) {
        while_blocked = callback;
    }

    /**
     * Consumer set here will be run by a locked Geoportal
     */
    public void onWhileLocked(Consumer<PortalStructure> callback) {
        while_locked = callback;
    }

    /**
     * Consumer set here will be run by a switching Geoportal
     */
    public void onWhilSwitching(Consumer<PortalStructure> callback) {
        while_switching = callback;
    }

    /**
     * The state callbacks are only run when outside code calls these methods; nothing in this
     * class calls them.
     */
    public void whilePrimed(PortalStructure portal) {
        if (while_primed != null) {
            while_primed.accept(portal);
        }
    }

    public void whileOpenOutbound(PortalStructure portal) {
        if (while_outbound != null) {
            while_outbound.accept(portal);
        }
    }

    public void whileOpenInbound(PortalStructure portal) {
        if (while_inbound != null) {
            while_inbound.accept(portal);
        }
    }

    public void whileBlocked(PortalStructure portal) {
        if (while_blocked != null) {
            while_blocked.accept(portal);
        }
    }

    public void whileLocked(PortalStructure portal) {
        if (while_locked != null) {
            while_locked.accept(portal);
        }
    }

    public void whileSwitching(PortalStructure portal) {
        if (while_switching != null) {
            while_switching.accept(portal);
        }
    }
}
