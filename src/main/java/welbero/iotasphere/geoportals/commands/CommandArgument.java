package welbero.iotasphere.geoportals.commands;

import io.papermc.paper.datapack.Datapack;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.structure.Structure;
import org.jetbrains.annotations.NotNull;

/**
 * An argument for a command
 */
public class CommandArgument {
    /**
     * Holds the raw text of one argument with its option. The parse methods check the option type
     * only through assertions, so with assertions off a mismatched call just parses the text.
     */
    private final CommandOption option;
    private final String value;
    private final boolean supplied;

    public CommandArgument(@NotNull String value, @NotNull CommandOption option, boolean supplied) {
        this.value = value;
        this.option = option;
        this.supplied = supplied;
    }

    /**
     * Determines whether this argument was supplied by the user.
     * @return True if supplied by the user, false if the value was set by default
     */
    public boolean isSupplied() {
        return supplied;
    }

    /**
     * Determines whether this argument is a default value, even if it were supplied by the user.
     * @return True if the argument is a default value, false otherwise
     */
    public boolean isDefault() {
        // Compares the text, so a user who types a default value also counts as default.
        return option.getDefaults().contains(value);
    }

    /**
     * Parses the argument as a boolean
     * @return The boolean value
     */
    public boolean parseBoolean() {
        assert option.getOptionType() == CommandOption.CommandOptionType.BOOL;
        // Never throws: any text other than "true", ignoring case, gives false.
        return Boolean.parseBoolean(value);
    }

    public char parseChar() {
        assert option.getOptionType() == CommandOption.CommandOptionType.CHAR;
        assert value.length() == 1;
        // With assertions off, empty text throws StringIndexOutOfBoundsException and extra
        // characters are ignored.
        return value.charAt(0);
    }

    public long parseInteger() {
        assert option.getOptionType() == CommandOption.CommandOptionType.INT;
        return Long.parseLong(value);
    }

    public double parseFloat() {
        assert option.getOptionType() == CommandOption.CommandOptionType.FLOAT;
        return Double.parseDouble(value);
    }

    public long parseRange() {
        assert option.getOptionType() == CommandOption.CommandOptionType.RANGE;
        // Throws NumberFormatException on fractional text; parseDoubleRange accepts it for the
        // same option type.
        long val = Long.parseLong(value);
        assert option.isInRange(val);
        return val;
    }

    public double parseDoubleRange() {
        assert option.getOptionType() == CommandOption.CommandOptionType.RANGE;
        double val = Double.parseDouble(value);
        assert option.isInRange(val);
        return val;
    }

    public String parseChoice() {
        assert option.getOptionType() == CommandOption.CommandOptionType.CHOICE;
        assert option.isChoice(value);
        return value;
    }

    public UUID parseUUID() {
        assert option.getOptionType() == CommandOption.CommandOptionType.UUID || option.getOptionType() == CommandOption.CommandOptionType.UUID_CLOSE;
        return UUID.fromString(value);
    }

    public double parseCoordinateX(@NotNull Location location) {
        assert option.getOptionType() == CommandOption.CommandOptionType.COORDINATE || option.getOptionType() == CommandOption.CommandOptionType.X || option.getOptionType() == CommandOption.CommandOptionType.Y || option.getOptionType() == CommandOption.CommandOptionType.Z;
        // Only a bare "~" takes the location's value; relative forms such as "~5" go to
        // Double.parseDouble and throw NumberFormatException.
        return value.equals("~") ? location.getX() : Double.parseDouble(value);
    }

    public double parseCoordinateY(@NotNull Location location) {
        assert option.getOptionType() == CommandOption.CommandOptionType.COORDINATE || option.getOptionType() == CommandOption.CommandOptionType.X || option.getOptionType() == CommandOption.CommandOptionType.Y || option.getOptionType() == CommandOption.CommandOptionType.Z;
        return value.equals("~") ? location.getY() : Double.parseDouble(value);
    }

    public double parseCoordinateZ(@NotNull Location location) {
        assert option.getOptionType() == CommandOption.CommandOptionType.COORDINATE || option.getOptionType() == CommandOption.CommandOptionType.X || option.getOptionType() == CommandOption.CommandOptionType.Y || option.getOptionType() == CommandOption.CommandOptionType.Z;
        return value.equals("~") ? location.getZ() : Double.parseDouble(value);
    }

    public float parseYaw(@NotNull Location location) {
        assert option.getOptionType() == CommandOption.CommandOptionType.COORDINATE || option.getOptionType() == CommandOption.CommandOptionType.YAW || option.getOptionType() == CommandOption.CommandOptionType.PITCH || option.getOptionType() == CommandOption.CommandOptionType.ROLL;
        return value.equals("~") ?  location.getYaw() : Float.parseFloat(value);
    }

    public float parsePitch(@NotNull Location location) {
        assert option.getOptionType() == CommandOption.CommandOptionType.COORDINATE || option.getOptionType() == CommandOption.CommandOptionType.YAW || option.getOptionType() == CommandOption.CommandOptionType.PITCH || option.getOptionType() == CommandOption.CommandOptionType.ROLL;
        return value.equals("~") ?  location.getPitch() : Float.parseFloat(value);
    }

    public float parseRoll() {
        assert option.getOptionType() == CommandOption.CommandOptionType.COORDINATE || option.getOptionType() == CommandOption.CommandOptionType.YAW || option.getOptionType() == CommandOption.CommandOptionType.PITCH || option.getOptionType() == CommandOption.CommandOptionType.ROLL;
        // Location has no roll, so "~" gives 0.
        return value.equals("~") ?  0 : Float.parseFloat(value);
    }

    public World parseWorld(@NotNull Location location, @NotNull JavaPlugin plugin) {
        assert option.getOptionType() == CommandOption.CommandOptionType.WORLD;
        if (value.equals("~"))
            return location.getWorld();

        // Tried by name first. Failing that, text that parses as a namespaced key is looked up by
        // key; text that is no key, or a key naming no world but written as a UUID (a lowercase
        // UUID is a valid key too), is looked up as a UUID, which throws IllegalArgumentException
        // when malformed. Returns null when nothing matches.
        World world =  plugin.getServer().getWorld(value);
        if (world == null) {
            NamespacedKey key = NamespacedKey.fromString(value);
            world = key == null ? null : plugin.getServer().getWorld(key);
            boolean uuid = value.matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}");
            return world == null && (key == null || uuid) ? plugin.getServer().getWorld(UUID.fromString(value)) : world;
        }
        return world;
    }

    public Player parsePlayer(@NotNull JavaPlugin plugin) {
        assert option.getOptionType() == CommandOption.CommandOptionType.PLAYER;
        Player player = plugin.getServer().getPlayer(value);
        // An unknown name falls through to UUID.fromString, so it throws IllegalArgumentException
        // instead of returning null unless the text is a UUID.
        return player == null ? plugin.getServer().getPlayer(UUID.fromString(value)) : player;
    }

    public Plugin parsePlugin(@NotNull JavaPlugin plugin) {
        assert option.getOptionType() == CommandOption.CommandOptionType.PLUGIN;
        // Null when no plugin of that name is loaded.
        return plugin.getServer().getPluginManager().getPlugin(value);
    }

    public Datapack parseDatapack(@NotNull JavaPlugin plugin) {
        assert option.getOptionType() == CommandOption.CommandOptionType.DATA_PACK;
        for (Datapack datapack : plugin.getServer().getDatapackManager().getPacks()) {
            // Exact, case-sensitive name match; null when none matches.
            if (datapack.getName().equals(value))
                return datapack;
        }
        return null;
    }

    public Structure parseStructure(@NotNull JavaPlugin plugin) {
        assert option.getOptionType() == CommandOption.CommandOptionType.STRUCTURE;
        Map<NamespacedKey, Structure> structures = plugin.getServer().getStructureManager().getStructures();
        NamespacedKey key = NamespacedKey.fromString(value);
        for (NamespacedKey name : structures.keySet()) {
            // Matches the full key or just its path, so a bare name matches any namespace and the
            // first in map order wins. A null key never equals a name, so unparsable text can
            // still match by path.
            if (name.equals(key) || name.getKey().equals(value))
                return structures.get(name);
        }
        return null;
    }

    public Biome parseBiome(@NotNull Location location, @NotNull JavaPlugin plugin) {
        assert option.getOptionType() == CommandOption.CommandOptionType.BIOME;
        if (value.equals("~"))
            return location.getBlock().getBiome();

        NamespacedKey key = NamespacedKey.fromString(value);

        for (World world : plugin.getServer().getWorlds()) {
            // Only worlds with a biome provider are searched, as for the completions and the
            // default check; the first world holding a matching biome wins.
            if (world.getBiomeProvider() != null)
                for (Biome biome : world.getBiomeProvider().getBiomes(world))
                    if (biome.getKey().getKey().equals(value) || biome.getKey().equals(key))
                        return biome;
        }

        return null;
    }

    /**
     * Parses the argument string
     * @return The argument string
     */
    public String parseAny() {
        return value;
    }

    /**
     * Gets the argument's name
     * @return The argument's name
     */
    public String getArgumentName() {
        return option.getName();
    }
}
