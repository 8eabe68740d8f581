/*
 * Holds plugin settings in public fields with built-in defaults and moves them to and from a plain
 * text file of key=value lines. load overlays whatever keys the file holds onto the current
 * fields, treating unknown keys as world names that map to a generator name. save writes the
 * timeouts and flags from this object but takes the default portal and per-world generators from
 * the supplied Portals manager, so those lines reflect the manager's state rather than what load
 * read.
 */
package welbero.iotasphere.geoportals;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Configuration Data wrapper object
 */
@SuppressWarnings("CanBeFinal")
public class ConfigFile {
    private final String path;
    private final JavaPlugin plugin;
    public long open_timeout = 200;
    public long primed_timeout = 600;
    public boolean keep_portal_frames = false;
    public boolean update_portal_ids = true;
    public boolean show_spawn_egg_bounding_box = true;
    public boolean allow_duplex = false;
    public short open_timeout_percent = 50;
    /**
     * Filled only by load, from keys that name a world the server currently knows; save does not
     * read it.
     */
    public final HashMap<World, String> world_generators = new HashMap<>();
    public String default_generator = "";

    public ConfigFile(JavaPlugin plugin, String path) {
        this.path = path;
        this.plugin = plugin;
    }

    /**
     * Reads the data from the configuration file
     */
    public boolean load() {
        // Every failure, including a number that fails to parse, is caught and turned into a false
        // return with a logged error; fields already set from earlier lines keep their new values.
        try {
            File file = new File(path);
            if (!file.exists()) {
                plugin.getSLF4JLogger().error("Failed to load Portal data >> File not found");
                return false;
            }
            Scanner reader = new Scanner(file);
            ArrayList<String> config = new ArrayList<>();
            while (reader.hasNextLine()) {
                config.add(reader.nextLine());
            }
            // Closed before parsing, so a bad value that ends the load leaves no file open.
            reader.close();
            if (config.size() > 0) {
                for (String cstr : config) {
                    // Lines starting with // are comments and are skipped before splitting.
                    if (!cstr.startsWith("//")) {
                        String[] pair = cstr.split("=");
                        // Exactly one '=' is required: "a=b=c" splits into three parts, while
                        // "key=" or a blank line yields one part, so each is logged as malformed
                        // and ignored.
                        if (pair.length == 2) {
                            String key = pair[0].trim();
                            String val = pair[1].trim();
                            switch (key) {
                                case "open_timeout" -> open_timeout = Long.parseLong(val);
                                case "primed_timeout" -> primed_timeout = Long.parseLong(val);
                                case "keep_portal_frames" -> keep_portal_frames = Boolean.parseBoolean(val);
                                case "update_portal_ids" -> update_portal_ids = Boolean.parseBoolean(val);
                                case "show_spawn_egg_bounding_box" -> show_spawn_egg_bounding_box = Boolean.parseBoolean(val);
                                case "allow_duplex" -> allow_duplex = Boolean.parseBoolean(val);
                                case "open_timeout_percent" -> open_timeout_percent = Short.parseShort(val);
                                case "default_portal" -> default_generator = val;
                                default -> { // Assume the key is a world name
                                    // A world name not loaded on the server at load time is
                                    // reported as an unrecognized key and dropped.
                                    World world = plugin.getServer().getWorld(key);
                                    if (world != null) {
                                        world_generators.put(world, val);
                                    } else {
                                        plugin.getSLF4JLogger().warn(String.format("Unrecognized configuration key: \"%s\"", key));
                                    }
                                }
                            }
                        } else {
                            plugin.getSLF4JLogger().warn(String.format("Malformed config pair: \"%s\"", cstr));
                        }
                    }
                }
            } else {
                plugin.getSLF4JLogger().warn("No data in configuration file");
            }
            // An empty file still counts as a successful load and leaves all fields at their
            // current values.
            return true;
        } catch (Exception e) {
            plugin.getSLF4JLogger().error(String.format("Failed to load configuration data >> %s", e.getMessage()));
            return false;
        }
    }


    public boolean save(@NotNull Portals manager) {
        try {
            File file = new File(path);
            // The error branch is reached only when the file is missing and both creating its
            // parent directories and creating the file return false; when mkdirs succeeds,
            // FileWriter below creates the file.
            if (!file.exists() && !file.getParentFile().mkdirs() && !file.createNewFile()) {
                plugin.getSLF4JLogger().error("Failed to save configuration data >> Couldn't create file");
                return false;
            }
            // FileWriter replaces any existing contents, so each save rewrites the whole file.
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            ArrayList<String> data = new ArrayList<>();
            data.add("open_timeout=" + open_timeout);
            data.add("primed_timeout=" + primed_timeout);
            data.add("keep_portal_frames=" + keep_portal_frames);
            data.add("update_portal_ids=" + update_portal_ids);
            data.add("show_spawn_egg_bounding_box=" + show_spawn_egg_bounding_box);
            data.add("allow_duplex=" + allow_duplex);
            data.add("open_timeout_percent=" + open_timeout_percent);
            if (manager.getDefaultFactory() != null) {
                data.add(String.format("default_portal=%s", manager.getDefaultFactory().getName()));
            }
            for (World world : manager.getWorldGenerators().keySet()) {
                data.add(String.format("%s=%s", world.getName(), manager.getWorldGenerators().get(world)));
            }
            // Lines are joined with newlines and no trailing newline, in the same key=value form
            // that load reads back.
            bw.write(String.join("\n", data));
            bw.close();
            fw.close();
            return true;
        } catch (Exception e) {
            plugin.getSLF4JLogger().error(String.format("Failed to save configuration data >> %s", e.getMessage()));
            return false;
        }
    }

    public boolean saveDefaults(@NotNull Portals manager) {
        // A fresh instance carries the built-in field defaults, such as open_timeout 200 and
        // primed_timeout 600, so those are written while this object's fields stay unchanged;
        // default_portal and world lines still come from the manager.
        ConfigFile def = new ConfigFile(plugin, path);
        return def.save(manager);
    }
}
