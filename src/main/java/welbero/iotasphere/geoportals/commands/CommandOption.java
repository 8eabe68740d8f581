/*
 * Describes one argument slot of a command: its type, its name, and whether it may be omitted or
 * takes all remaining values. It also holds type-specific data, such as an integer range for RANGE
 * and a choice table for CHOICE. Setters return the option for chaining and refuse changes once
 * the parent command object reports it is registered, so all configuration must happen before
 * registration. CommandArgumentsList.parseOptions reads these settings to validate raw input, and
 * getParentStack follows parent links up to the root command.
 */
package welbero.iotasphere.geoportals.commands;

import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class CommandOption {

    public enum CommandOptionType {
        BOOL,
        CHAR,
        INT,
        FLOAT,
        RANGE,
        UUID,
        UUID_CLOSE,
        COORDINATE,
        X, Y, Z,
        YAW, PITCH, ROLL,
        WORLD,
        BLOCK,
        PLAYER,
        ENTITY,
        PLUGIN,
        DATA_PACK,
        STRUCTURE,
        BIOME,
        CHOICE,
        ANY
    }

    private final CommandOptionType type;
    private final String name;
    private final boolean optional;
    private final boolean variadic;
    /**
     * Lower and upper bound at indexes 0 and 1, both null until setIntegerRange is called.
     * isInRange and the range getters unbox these values, so calling them first throws
     * NullPointerException.
     */
    private final Long[] range;
    /**
     * Maps each accepted choice to true when it is hidden and false when it is visible.
     */
    private final HashMap<String, Boolean> choices;
    /**
     * Keyword values that parseOptions stores for a RANGE option without numeric checks.
     */
    private final HashSet<String> defaults;
    private final CommandObject parent;

    /**
     * Fallback used when the option is omitted; only optional options can set it, so required ones
     * keep null.
     */
    private String default_value;
    private CommandOptionUpdater updater;

    public CommandOption(@NotNull CommandObject parent, @NotNull String name, @NotNull CommandOptionType type,
                         boolean optional, boolean variadic) {
        this.range = new Long[]{null, null};
        this.choices = new HashMap<>();
        this.defaults = new HashSet<>();
        this.updater = null;
        // A dot is refused because CommandArgumentsList stores variadic values as name.index and
        // splits on the dot to recover the index. The error is thrown as
        // IllegalCharsetNameException.
        if (name.indexOf('.') != -1) {
            throw new IllegalCharsetNameException(String.format("Option name contains invalid character \".\" (option %s)", name));
        }
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.optional = optional;
        this.variadic = variadic;
    }

    /**
     * Replaces the whole choice table with the updater's result, with every entry visible, so
     * hidden choices set earlier are dropped. There is no registration check here. A non-CHOICE
     * option throws IllegalStateException, and a CHOICE option with no updater throws
     * NullPointerException.
     */
    public void updateChoices(@NotNull JavaPlugin plugin) {
        if (this.type == CommandOptionType.CHOICE && this.updater != null) {
            HashSet<String> new_choices = this.updater.execute(this, plugin);
            this.choices.clear();
            for (String choice : new_choices) {
                this.choices.put(choice, false);
            }
        } else if (this.type != CommandOptionType.CHOICE) {
            throw new IllegalStateException(String.format("Attempt to call choice updater on non-choice option \"%s\"", name));
        }
        if (this.updater == null) {
            throw new NullPointerException(String.format("Choice updater for option \"%s\" is NULL", name));
        }
    }

    public boolean isInRange(long n) {
        if (this.type != CommandOptionType.RANGE) {
            throw new IllegalStateException(String.format("Cannot get integer range for option type: %s", this.type));
        }
        return n >= this.range[0] && n <= this.range[1];
    }

    /**
     * Compares against the same long bounds, so 10.5 with bounds 1 to 10 is out of range.
     */
    public boolean isInRange(double n) {
        if (this.type != CommandOptionType.RANGE) {
            throw new IllegalStateException(String.format("Cannot get integer range for option type: %s", this.type));
        }
        return n >= this.range[0] && n <= this.range[1];
    }

    public boolean isChoice(@NotNull String choice) {
        if (this.type != CommandOptionType.CHOICE) {
            throw new IllegalStateException(String.format("Cannot get choices for option type: %s", this.type));
        }
        return this.choices.containsKey(choice);
    }

    public boolean isOptional() {
        return this.optional;
    }

    public boolean isVariadic() {
        return this.variadic;
    }

    public boolean hasChoiceUpdater() {
        return this.type == CommandOptionType.CHOICE && this.updater != null;
    }

    public boolean hasDefaults() {
        return this.defaults.size() > 0;
    }

    public long getLowerRange() {
        return this.range[0];
    }

    public long getUpperRange() {
        return this.range[1];
    }

    public String getName() {
        return this.name;
    }

    public String getDefault() {
        return this.default_value;
    }

    public CommandOptionType getOptionType() {
        return this.type;
    }

    public Long[] getRange() {
        return this.range;
    }

    /**
     * Both ends are inclusive in isInRange, so 1 and 10 both pass after setIntegerRange(1, 10).
     */
    public CommandOption setIntegerRange(long least, long most) {
        if (parent.isRegistered()) {
            throw new IllegalStateException("Cannot modify command option after registration");
        }
        if (this.type != CommandOptionType.RANGE) {
            throw new IllegalStateException(String.format("Cannot set integer range for option type: %s", this.type));
        }
        this.range[0] = least;
        this.range[1] = most;
        return this;
    }

    /**
     * Replaces all existing choices, hidden ones included.
     */
    public CommandOption setChoices(Collection<String> iterable) {
        if (parent.isRegistered()) {
            throw new IllegalStateException("Cannot modify command option after registration");
        }
        if (this.type != CommandOptionType.CHOICE) {
            throw new IllegalStateException(String.format("Cannot set choices for option type: %s", this.type));
        }
        this.choices.clear();
        for (String choice : iterable) {
            this.choices.put(choice, false);
        }
        return this;
    }

    /**
     * Hidden choices are accepted but left out of getVisibleChoices.
     */
    public CommandOption setHiddenChoices(Collection<String> iterable) {
        // Adds to the existing table without clearing it, so a value already present as a visible
        // choice becomes hidden.
        if (parent.isRegistered()) {
            throw new IllegalStateException("Cannot modify command option after registration");
        }
        if (this.type != CommandOptionType.CHOICE) {
            throw new IllegalStateException(String.format("Cannot set choices for option type: %s", this.type));
        }
        for (String choice: iterable) {
            this.choices.put(choice, true);
        }
        return this;
    }

    /**
     * Not limited to any type, but parseOptions only consults defaults for RANGE options.
     */
    public CommandOption setDefaults(Collection<String> iterable) {
        if (parent.isRegistered()) {
            throw new IllegalStateException("Cannot modify command option after registration");
        }
        this.defaults.clear();
        this.defaults.addAll(iterable);
        return this;
    }

    public CommandOption setDefaultValue(@NotNull String value) {
        if (parent.isRegistered()) {
            throw new IllegalStateException("Cannot modify command option after registration");
        }
        if (!this.optional) {
            throw new IllegalStateException("Cannot set default value for non-optional parameter");
        }
        this.default_value = value;
        return this;
    }

    public CommandOption setCommandOptionUpdater(@NotNull CommandOptionUpdater updater) {
        if (parent.isRegistered()) {
            throw new IllegalStateException("Cannot modify command option after registration");
        }
        if (this.type != CommandOptionType.CHOICE) {
            throw new IllegalStateException(String.format("Cannot set choice updater for non-choice option \"%s\"", this.name));
        }
        this.updater = updater;
        return this;
    }

    public CommandObject getParent() {
        return this.parent;
    }

    /**
     * Returns a copy that includes hidden choices, so changing the copy does not affect the
     * option.
     */
    public HashSet<String> getChoices() {
        return new HashSet<>(this.choices.keySet());
    }

    public HashSet<String> getVisibleChoices() {
        return this.choices.keySet().stream()
                .filter(c -> !this.choices.get(c))
                .collect(Collectors.toCollection(HashSet::new));
    }

    public HashSet<String> getHiddenChoices() {
        return this.choices.keySet().stream()
                .filter(choices::get)
                .collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * Unlike getChoices, this returns the live set, so caller changes alter what parseOptions
     * stores unchecked.
     */
    public HashSet<String> getDefaults() {
        return this.defaults;
    }

    /**
     * Climbs parent links while they are subcommands, collecting them nearest first. The root is
     * then the parent of the last one collected, or the direct parent when none were collected.
     * For example, an option of subcommand b, itself under subcommand a of command c, yields stack
     * [b, a] with root c.
     */
    public CommandStack getParentStack() {
        ArrayList<SubCommand> stack = new ArrayList<>();
        CommandObject parent = getParent();
        while (parent.isSubCommand()) {
            stack.add(parent.getSubCommand());
            parent = parent.getSubCommand().getParent();
        }
        CommandObject root = (stack.size() == 0) ? getParent() : stack.get(stack.size() - 1).getParent();
        assert root.isCommand();
        return new CommandStack(root.getCommand(), stack);
    }
}
