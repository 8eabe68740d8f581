package welbero.iotasphere.geoportals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import welbero.iotasphere.geoportals.lambdainterface.PortalConditionalInterface;
import welbero.iotasphere.geoportals.runloops.BlockedTickLoop;
import welbero.iotasphere.geoportals.runloops.DataSaveLoop;
import welbero.iotasphere.geoportals.runloops.EnderTickLoop;
import welbero.iotasphere.geoportals.runloops.InboundTickLoop;
import welbero.iotasphere.geoportals.runloops.OutboundTickLoop;
import welbero.iotasphere.geoportals.runloops.PortalTickLoop;
import welbero.iotasphere.geoportals.runloops.PrimedTickLoop;
import welbero.iotasphere.geoportals.runloops.SpawnerCreateLoop;
import welbero.iotasphere.geoportals.util.PortalTimer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Core controller for Portals plugin.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue"})
public class Portals
{
    /** Reference to portal loops */
    private PrimedTickLoop ptl;
    private OutboundTickLoop otl;
    private InboundTickLoop itl;
    private BlockedTickLoop btl;
    private PortalTickLoop stl;
    private DataSaveLoop dsl;

    private EnderTickLoop etl;

    private SpawnerCreateLoop scl;

    /** Parent plugin */
    private final JavaPlugin plugin;

    /** Configuration file */
    public final ConfigFile config;

    /** Set of portal structures */
    private final HashSet<PortalStructure> structures;
    /** Mapping of factories to conditions */
    private final HashMap<PortalConditionalInterface, PortalGenerator> factories;
    /** Mapping of World to generator name */
    private final HashMap<World, String> world_generators;
    /** Default generator */
    private PortalGenerator default_factory;

    /** Root path for plugin files */
    public final String ROOT = "Portals 2.0/";

    /** Known bodies */
    private final HashMap<World, TextColor> world_colors;

    private EventManager event_handler;

    /** Portal timer */
    private final PortalTimer timer;

    /** Plugin state */
    private boolean state;
    /** Version */
    public final String version = "2.1.2";

    /**
     * Create a new Portals instance
     * @param plugin            Parent plugin object
     */
    Portals(@NotNull JavaPlugin plugin)
    {
        this.structures = new HashSet<>();
        this.factories = new HashMap<>();
        this.world_generators = new HashMap<>();
        this.default_factory = null;
        this.world_colors = new HashMap<>();
        this.state = false;

        this.plugin = plugin;
        this.config = new ConfigFile(plugin, ROOT + "config.txt");
        this.timer = new PortalTimer(this);
    }

    /**
     * Get parent plugin
     * @return Parent plugin for which this is an instance
     */
    public JavaPlugin getPlugin()
    {
        return this.plugin;
    }

    /**
     * Register a portal factory
     * @param condition     <PortalConditionalInterface::operation> Condition to apply from the pool
     * @param structure     Structure that the portal is based on
     */
    public void registerPortalFactory(@NotNull PortalConditionalInterface condition, @NotNull String name, @NotNull Structure structure)
    {
        // Register portal factory
        this.factories.put(condition, new PortalGenerator(this, name, structure, this.factories.size()));
    }

    /**
     * Register a portal factory
     * @param condition     <PortalConditionalInterface::operation> Condition to apply from the pool
     * @param name          Name of the factory to use for this mapping.
     */
    public void registerPortalFactory(@NotNull PortalConditionalInterface condition, @NotNull String name)
    {
        // The name match ignores case and takes the first hit in map order. A condition already
        // present is remapped to the found generator.
        for (PortalGenerator generator : this.factories.values())
        {
            if (generator.getName().equalsIgnoreCase(name))
            {
                this.factories.put(condition, generator);
                return;
            }
        }
        // NullPointerException signals an unknown name; mainloop catches it to log a bad config
        // entry.
        throw new NullPointerException(String.format("No portal generator with name \"%s\"", name));
    }

    /**
     * Register a default portal factory
     * @param structure             Portal structure that this factory extends
     */
    public void registerDefaultPortalFactory(@NotNull String name, @NotNull Structure structure)
    {
        // The default generator is not put into factories, so spawnPortal never reaches it; it is
        // available only through getDefaultFactory.
        this.default_factory = new PortalGenerator(this, name, structure, -1);
    }

    /**
     * Register a default portal factory
     * @param name                  Name of the factory
     */
    public void registerDefaultPortalFactory(@NotNull String name)
    {
        // Only generators in factories are searched, not a default set by the overload taking a
        // structure.
        for (PortalGenerator generator : this.factories.values())
        {
            if (generator.getName().equalsIgnoreCase(name))
            {
                this.default_factory = generator;
                return;
            }
        }
        throw new NullPointerException(String.format("No portal generator with name \"%s\"", name));
    }

    /**
     * Get a portal factory by index
     * @param index         Index num
     * @return Portal factory
     */
    public @Nullable PortalGenerator getFactoryByIndex(int index)
    {
        // The index is the generator's own registration number, as toBinaryAttributeString writes
        // it; null when no registered generator has it.
        return this.factories.values().stream().filter(g -> g.getIndex() == index).findFirst().orElse(null);
    }

    /**
     * Get default factory.
     * @return Default factory
     */
    public @Nullable PortalGenerator getDefaultFactory()
    {
        return this.default_factory;
    }

    /**
     * Get a reference to the world generator mapping
     * @return World generator mapping
     */
    public HashMap<World, String> getWorldGenerators()
    {
        // This returns the live map, so callers' changes affect this instance. The accessors below
        // return copies.
        return this.world_generators;
    }

    /**
     * Main runloop function
     */
    public void mainloop()
    {
        // Load data only if we haven't already
        if (!this.state)
        {
            NamespacedKey ow = NamespacedKey.fromString("minecraft:overworld"),
                nw = NamespacedKey.fromString("minecraft:the_nether"),
                ew = NamespacedKey.fromString("minecraft:the_end");

            // Load standard bodies
            if (ow == null)
                this.plugin.getSLF4JLogger().error("Failed to locate standard dimension \"minecraft:overworld\"");
            else this.world_colors.put(this.plugin.getServer().getWorld(ow), NamedTextColor.GREEN);
            if (nw == null)
                this.plugin.getSLF4JLogger().error("Failed to locate standard dimension \"minecraft:the_nether\"");
            else this.world_colors.put(this.plugin.getServer().getWorld(nw), NamedTextColor.RED);
            if (ew == null)
                this.plugin.getSLF4JLogger().error("Failed to locate standard dimension \"minecraft:the_end\"");
            else this.world_colors.put(this.plugin.getServer().getWorld(ew), NamedTextColor.LIGHT_PURPLE);

            // Load data if we can
            if (this.load())
                this.plugin.getSLF4JLogger().info(String.format("\033[0;92mLoaded %s Portals\033[0m", this.structures.size()));

            // Load configuration, and populate our data if applicable
            if (this.config.load())
            {
                // Load world generators
                for (World world : this.config.world_generators.keySet())
                {
                    String gen = this.config.world_generators.get(world);
                    try
                    {
                        // Each world gets its own lambda, so each is a separate key in factories.
                        // The condition ignores the server argument. The named generator must
                        // already be registered before mainloop runs.
                        this.registerPortalFactory((server, location) -> location.getWorld().equals(world), gen);
                        this.world_generators.put(world, gen);
                    }
                    catch (NullPointerException ignored)
                    {
                        this.plugin.getSLF4JLogger().error(String.format("Failed to map generator to world \"%s\": No generator called \"%s\"",
                                world.getKey().asString(), gen));
                    }
                }

                // A blank name keeps whatever default factory was registered before mainloop.
                if (this.config.default_generator.trim().length() > 0)
                    try
                    {
                        this.registerDefaultPortalFactory(this.config.default_generator);
                    }
                    catch (NullPointerException ignored)
                    {
                        this.plugin.getSLF4JLogger().error(String.format("Failed to map default generator: No generator called \"%s\"",
                                this.config.default_generator));
                    }

                // From here only world_generators holds the mapping, and only for worlds whose
                // generator was found.
                this.config.world_generators.clear();


                this.plugin.getSLF4JLogger().info("\033[0;92mLoaded configuration file\033[0m");
            }
            else
            {
                // Without a config, any default registered before mainloop is dropped and the
                // default config is written out.
                this.default_factory = null;
                this.plugin.getSLF4JLogger().error("Failed to load config file, loaded defaults");
                this.config.saveDefaults(this);
            }

            // Set up main loop and events
            this.event_handler = new EventManager(this);
            this.ptl = new PrimedTickLoop(this);
            this.otl = new OutboundTickLoop(this);
            this.itl = new InboundTickLoop(this);
            this.btl = new BlockedTickLoop(this);
            this.stl = new PortalTickLoop(this);
            this.etl = new EnderTickLoop(this);
            this.dsl = new DataSaveLoop(this);
            this.scl = new SpawnerCreateLoop(this);
            // These tasks start before the ender-locked list is loaded below; with delay 0 the
            // first run is on the next tick.
            this.ptl.runTaskTimer(this.plugin, 0, 3);
            this.otl.runTaskTimer(this.plugin, 0, 1);
            this.itl.runTaskTimer(this.plugin, 0, 1);
            this.btl.runTaskTimer(this.plugin, 0, 10);
            this.etl.runTaskTimer(this.plugin, 0, 5);
            this.stl.runTaskTimer(this.plugin, 0, 10);
            // The periods are in server ticks. 36000 ticks is 30 minutes at 20 ticks per second,
            // and the first autosave waits the same interval.
            this.dsl.runTaskTimer(this.plugin, 36000, 36000);
            this.scl.runTaskTimer(this.plugin, 0, 5);

            // Load ender-locked portal data
            if (this.etl.loadEnderLockedList())
                this.plugin.getSLF4JLogger().info(String.format("\033[0;92mLoaded %s Ender-Locked Portals\033[0m", this.etl.getEnderLockedPortals().size()));


            // Begin timer
            this.timer.begin();

            // This flag makes mainloop run its setup only once and lets kill act only after setup.
            this.state = true;
        }
    }

    /**
     * Disable the plugin.
     */
    public void kill()
    {
        // Ensure we only do when we need to
        if (this.state)
        {
            // Attempt to save data
            if (this.save())
                this.plugin.getSLF4JLogger().info(String.format("\033[0;92mPortal data saved >> Saved %s portals\033[0m", this.structures.size()));

            // Save ender-locked data
            if (this.etl.saveEnderLockedList())
                this.plugin.getSLF4JLogger()
                        .info(String.format("\033[0;92mEnder-Locked data saved >> %s ender-locked portals\033[0m", this.etl.getEnderLockedPortals().size()));

            // Save Configuration
            if (this.config.save(this))
                this.plugin.getSLF4JLogger().info("\033[0;92mPortal configuration saved\033[0m");

            // Kill everything else
            this.structures.forEach(PortalStructure::reset);
            // Portal data, ender-locked data and config are saved above, before portals are reset
            // and loops cancelled.
            this.event_handler.kill();
            this.ptl.cancel();
            this.otl.cancel();
            this.itl.cancel();
            this.btl.cancel();
            this.stl.cancel();
            this.etl.cancel();
            this.dsl.cancel();
            this.scl.cancel();
            this.timer.stop();
        }
    }

    /**
     * Spawn a portal
     * @param spawner           Attempted portal spawner
     * @param location          Location to attempt building a portal at
     * @return Created portal instance, null if not successful
     */
    public PortalStructure spawnPortal(@NotNull CommandSender spawner, @NotNull Location location)
    {
        return this.spawnPortal(spawner, location, -1);
    }

    /**
     * Spawn a portal, providing a UID instead of generating it.
     * @param spawner           Attempted portal spawner
     * @param location          Location to attempt building a portal at
     * @param uuid              UUID (used if > 0)
     * @return Created portal instance, null if not successful
     */
    public PortalStructure spawnPortal(@NotNull CommandSender spawner, @NotNull Location location, long uuid)
    {
        // Check to make sure there isn't another portal within 50 blocks
        for (PortalStructure struct : this.structures)
        {
            // The world is compared before distance because Location.distance throws for locations
            // in different worlds. The limit is inclusive: exactly 50 blocks is rejected. Portals
            // without a location are ignored.
            if (struct.getLocation() != null && struct.getLocation().getWorld().equals(location.getWorld()) && struct.getLocation().distance(location) <= 50)
            {
                spawner.sendActionBar(Component.text("Cannot place a portal within 50 blocks of another portal").color(NamedTextColor.RED));
                this.plugin.getSLF4JLogger().error(String.format("Failed to spawn portal at %.2f, %.2f, %.2f in %s >> TOO_CLOSE", location.getX(), location.getY(),
                        location.getZ(), location.getWorld().getKey()));
                return null;
            }
        }

        // Conditions are tried in HashMap order, not registration order. If a matching factory
        // throws, the loop goes on to the next matching condition.
        for (PortalConditionalInterface cond : this.factories.keySet())
        {
            if (cond.operation(this.plugin.getServer(), location))
            {
                PortalGenerator factory = this.factories.get(cond);
                // A uuid of 0 or less means a new ID of structures.size() + 1, so with 3 portals
                // the next is 4, or the next one above it that no portal has. A positive uuid is
                // used as given.
                try
                {
                    // Generate UUID
                    long uid = uuid <= 0 ? this.structures.size() + 1: uuid;
                    while (uuid <= 0 && this.getPortalWithID(uid) != null) ++uid;

                    // Build and return
                    PortalStructure portal = factory.spawnPortal(location, uid);
                    this.structures.add(portal);
                    this.plugin.getSLF4JLogger().info(String.format("Spawned portal at %.2f, %.2f, %.2f in %s with ID %s",
                            location.getX(), location.getY(), location.getZ(), location.getWorld().getKey(), uid));
                    return portal;
                }
                catch (Exception e)
                {
                    // The failed build is despawned at the same location. If despawn itself
                    // throws, the finally block still logs, but that second exception leaves
                    // spawnPortal.
                    try
                    {
                        factory.getStructure().despawn(location);
                    }
                    finally
                    {
                        e.printStackTrace();
                        this.plugin.getSLF4JLogger().error(String.format("Portal Factory for structure %s has failed >> %s", factory.getStructure().name, e.getMessage()));
                    }
                }
            }
        }

        // Failed to match factory
        spawner.sendActionBar(Component.text("Failed to place portal").color(NamedTextColor.RED));
        // Reached when no condition matched the location or every matching factory threw.
        this.plugin.getSLF4JLogger().error(String.format("Failed to spawn portal at %.2f, %.2f, %.2f in %s >> NO_MATCHED_FACTORY", location.getX(), location.getY(),
                location.getZ(), location.getWorld().getKey()));
        return null;
    }

    /**
     * Remove a portal from the list.
     * @param struct        Structure to remove.
     */
    public void removePortal(@NotNull PortalStructure struct)
    {
        // Removing a portal shifts every higher ID down by one when update_portal_ids is set, so
        // IDs 1,2,3,4 become 1,2,3 after removing 2. This keeps the size + 1 rule in spawnPortal
        // from reusing a live ID.
        this.structures.remove(struct);

        // Update ids
        if (this.config.update_portal_ids)
            for (PortalStructure portal : this.structures)
                if (portal.getUniqueIdentifier() > struct.getUniqueIdentifier())
                    portal.setUniqueIdentifier(portal.getUniqueIdentifier() - 1);

        // Despawn portal location
        if (struct.getLocation() != null)
            struct.despawn();
    }

    /** Load Portal Data */
    public boolean load()
    {
        try
        {
            // The path is relative to the server's working directory.
            File file = new File(ROOT + "portalinfo.dat");

            // Ensure the file exists
            if (!file.exists())
            {
                this.plugin.getSLF4JLogger().error("Failed to load Portal data >> File not found");
                // A missing file fails. An empty file only warns, and the method returns true with
                // no portals loaded.
                return false;
            }
            else if (file.length() > 0)
            {
                try (FileInputStream reader = new FileInputStream(file))
                {
                    // First byte flags whether the rest is deflate-compressed
                    int is_compressed = reader.read();

                    ByteArrayInputStream bytes;
                    InflaterInputStream iis = null;
                    // Flag byte 1 means the rest is deflate data. Any other value is read as raw
                    // records, matching the 0 flag that save writes.
                    if (is_compressed == 1)
                    {
                        iis = new InflaterInputStream(reader);
                        bytes = new ByteArrayInputStream(iis.readAllBytes());
                    }
                    else bytes = new ByteArrayInputStream(reader.readAllBytes());

                    // Load all portals
                    while (bytes.available() > 0)
                    {
                        // Each call reads one record from the shared stream. A null result is
                        // skipped, but its bytes are still consumed.
                        PortalStructure portal = PortalStructure.fromBinaryAttributeFile(this, bytes);
                        if (portal != null)
                            this.structures.add(portal);
                    }

                    if (iis != null)
                        iis.close();
                }
            }
            else this.plugin.getSLF4JLogger().warn("No data in storage file");
        }
        catch (Exception e)
        {
            // Portals read before the failure stay in structures even though false is returned.
            this.plugin.getSLF4JLogger().error(String.format("Failed to load Portal data >> %s", e.getMessage()));
            return false;
        }
        return true;
    }

    /** Save this data to file */
    public boolean save()
    {
        try
        {
            // Attempt to create file
            File file = new File(ROOT + "portalinfo.dat");
            // Only when the file is missing are directories made, and createNewFile runs only if
            // mkdirs returns false; otherwise the FileOutputStream below creates the file. With no
            // portals the file is still written, so it loads as no portals.
            if (!file.exists())
                if (!file.getParentFile().mkdirs())
                    if (!file.createNewFile())
                    {
                        this.plugin.getSLF4JLogger().error("Failed to save Portal data >> Couldn't create file");
                        return false;
                    }

            // The file is opened and truncated before the data is built, so a failure below leaves
            // it empty or partial.
            FileOutputStream fw = new FileOutputStream(file);

            // Compress
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            ByteArrayOutputStream towrite = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(compressed);

            for (PortalStructure portal : this.structures)
                bytes.write(portal.toBinaryAttributeString());
            dos.write(bytes.toByteArray());
            // The deflater must be closed before reading compressed.size(), or its final block
            // would not be counted.
            dos.close();

            // Write a flag byte, then whichever form is smaller
            towrite.write(compressed.size() > bytes.size() ? 0 : 1);
            // Equal sizes pick the compressed form, which agrees with the flag 1 written above.
            // For example, 200 raw bytes against 180 compressed gives flag 1 followed by the 180
            // bytes.
            towrite.write(compressed.size() > bytes.size() ? bytes.toByteArray() : compressed.toByteArray());

            fw.write(towrite.toByteArray());
            fw.close();
        }
        catch (Exception e)
        {
            this.plugin.getSLF4JLogger().error(String.format("Failed to save Portal data >> %s", e.getMessage()));
            return false;
        }
        return true;
    }

    /** Save all data */
    public boolean saveAll()
    {
        // Short-circuits: if the portal save fails, ender-locked data and config are not saved.
        return this.save() && this.etl.saveEnderLockedList() && this.config.save(this);
    }

    // ############################ ACCESSOR METHODS ############################ //
    /** Get registered factories */
    public ArrayList<PortalGenerator> getFactories()
    {
        return new ArrayList<>(this.factories.values());
    }

    /** Get registered factories and their conditions */
    public HashMap<PortalConditionalInterface, PortalGenerator> getFactoryMap()
    {
        return new HashMap<>(this.factories);
    }

    /** Get known world colors */
    public HashMap<World, TextColor> getWorldColors()
    {
        return new HashMap<>(this.world_colors);
    }

    public @Nullable TextColor getWorldColor(World world)
    {
        return this.world_colors.get(world);
    }

    /** Get portal timer */
    public PortalTimer getPortalTimer()
    {
        return this.timer;
    }

    /** Get portal by ID */
    public @Nullable PortalStructure getPortalWithID(long pid)
    {
        // If several portals share an ID, the one returned depends on set iteration order.
        ArrayList<PortalStructure> targets = this.structures.stream().filter(p -> p.getUniqueIdentifier() == pid).collect(Collectors.toCollection(ArrayList::new));
        return targets.size() > 0 ? targets.get(0) : null;
    }

    /** Get registered portals */
    public HashSet<PortalStructure> getPortals()
    {
        return new HashSet<>(this.structures);
    }

    /** Get registered portals that are idle */
    public HashSet<PortalStructure> getIdlePortals()
    {
        return this.structures.stream().filter(portal -> portal.getState() == 0).collect(Collectors.toCollection(HashSet::new));
    }

    /** Get registered portals that are primed */
    public HashSet<PortalStructure> getPrimedPortals()
    {
        return this.structures.stream().filter(portal -> portal.getState() == 1).collect(Collectors.toCollection(HashSet::new));
    }

    /** Get registered portals that are outbound */
    public HashSet<PortalStructure> getOutboundPortals()
    {
        return this.structures.stream().filter(portal -> portal.getState() == 2).collect(Collectors.toCollection(HashSet::new));
    }

    /** Get registered portals that are inbound */
    public HashSet<PortalStructure> getInboundPortals()
    {
        return this.structures.stream().filter(portal -> portal.getState() == 3).collect(Collectors.toCollection(HashSet::new));
    }

    /** Get registered portals that are blocked */
    public HashSet<PortalStructure> getBlockedPortals()
    {
        return this.structures.stream().filter(portal -> portal.getState() == 4).collect(Collectors.toCollection(HashSet::new));
    }

    /** Get registered portals that are locked */
    public HashSet<PortalStructure> getLockedPortals()
    {
        return this.structures.stream().filter(portal -> portal.getState() == 5).collect(Collectors.toCollection(HashSet::new));
    }

    /** Set a world color */
    public void setWorldColor(World body, TextColor color)
    {
        // Built on every call. If any standard dimension is not loaded, requireNonNull throws
        // NullPointerException. The three standard worlds keep the colors set in mainloop.
        HashSet<World> restricted = new HashSet<>(List.of(
                Objects.requireNonNull(this.plugin.getServer().getWorld(Objects.requireNonNull(NamespacedKey.fromString("minecraft:overworld")))),
                Objects.requireNonNull(this.plugin.getServer().getWorld(Objects.requireNonNull(NamespacedKey.fromString("minecraft:the_nether")))),
                Objects.requireNonNull(this.plugin.getServer().getWorld(Objects.requireNonNull(NamespacedKey.fromString("minecraft:the_end"))))));

        if (restricted.contains(body))
            throw new IllegalArgumentException(String.format("Cannot change color of world \"%s\"", body.getKey().asString()));
        this.world_colors.put(body, color);
    }
}
