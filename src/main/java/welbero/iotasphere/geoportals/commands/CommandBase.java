package welbero.iotasphere.geoportals.commands;

import io.papermc.paper.datapack.Datapack;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.NamespacedKey;
import org.bukkit.RegionAccessor;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for one top-level command with a tree of subcommands and options. Options and subcommands
 * can only be added before register(); after it, both add methods throw. Each instance also
 * listens for tab completion and handles only its own label.
 */
public abstract class CommandBase implements CommandExecutor, Listener {
	// The full library of subcommands for this command
	private final ArrayList<SubCommand> sub_commands;
	// The full library of options for this command
	private final ArrayList<CommandOption> options;
	// Whether .register() has been called for this class or not
	private boolean is_registered;

	// Reference to the plugin this command is a part of
	protected final JavaPlugin plugin;
	// The name of this command; prefixing subcommands
	protected final String name;

	/** Characters that commands cannot include in their names */
	public static final String EXCLUDED_CHARS = "\\/";

	/**
	 * Class constructor; configures a new CommandBase for execution and tab completions
	 *
	 * @param plugin Reference to the plugin to configure the command for
	 * @param name Name of the new command under the parent plugin
	 */
	protected CommandBase(final @NotNull JavaPlugin plugin, final @NotNull String name) {
		// Internal reference copies
		this.sub_commands = new ArrayList<>();
		this.options = new ArrayList<>();
		this.is_registered = false;
		// Error generator
		if (StringUtils.containsAny(name, EXCLUDED_CHARS))
			throw new IllegalCharsetNameException(String.format(
					"Command name \"%s\" contains one or more invalid characters [%s]",
					name, EXCLUDED_CHARS));
		// Field assignment
		this.plugin = plugin;
		this.name = name;
	}

	// Iterative method to validate default parameters
	private void checkSubCommandOptions(final @NotNull SubCommand command) {
		// Iteratively check each option
		for (CommandOption opt : command.options) {
			checkOption(opt);
		}
		// Iteratively check each subcommand
		for (SubCommand cmd: command.sub_commands) {
			checkSubCommandOptions(cmd);
		}
	}

	// Validates optional default parameters
	private void checkOption(final @NotNull CommandOption option) {
		// ANY options and required options are never checked. Every problem found here is only
		// logged as a warning, so registration always continues.
		if (option.isOptional() && option.getOptionType() != CommandOption.CommandOptionType.ANY) {
			if (option.getDefault() == null) {
				this.plugin.getSLF4JLogger().warn(String.format(
						"Command option \"%s\" in \"%s\" is an optional %s with no default set",
						option.getName(), option.getParentStack(), option.getOptionType().toString()));
				return;
			}
			switch (option.getOptionType()) {
				case CHAR -> {
					if (option.getDefault().length() != 1)
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional CHAR with default length != 1",
								option.getName(), option.getParentStack()));
				}
				case INT -> {
					try {
						Integer.parseInt(option.getDefault());
					} catch (NumberFormatException e) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional INT with non-integral default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					}
				}
				case FLOAT -> {
					try {
						Double.parseDouble(option.getDefault());
					} catch (NumberFormatException e) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional FLOAT with non-numerical default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					}
				}
				case RANGE -> {
					try {
						// A RANGE default is parsed as a long and must pass isInRange against the
						// option's own bounds.
						final long value = Long.parseLong(option.getDefault());
						if (!option.isInRange(value))
							this.plugin.getSLF4JLogger().warn(String.format(
									"Command option \"%s\" in \"%s\" is an optional RANGE with out of bounds default %d <= %s <= %d",
									option.getName(), option.getParentStack(), option.getRange()[0], option.getDefault(), option.getRange()[1]));
					} catch (NumberFormatException e) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional RANGE with non-integral default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					}
				}
				case CHOICE -> {
					// An empty default is accepted for CHOICE without consulting the choice list.
					if (option.getDefault().length() > 0 && !option.isChoice(option.getDefault()))
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional CHOICE with out of bounds default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
				}
				case UUID_CLOSE, UUID -> {
					try {
						java.util.UUID.fromString(option.getDefault());
					} catch (IllegalArgumentException e) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional %s with malformed default %s",
								option.getName(), option.getParentStack(), option.getOptionType().toString(), option.getDefault()));
					}
				}
				case COORDINATE, X, Y, Z -> {
					// "~" and "^" are accepted as relative and local markers without parsing. YAW,
					// PITCH, ROLL and WORLD below accept only "~".
					if (!option.getDefault().equals("~") && !option.getDefault().equals("^")) {
						try {
							Double.parseDouble(option.getDefault());
						} catch (NumberFormatException e) {
							this.plugin.getSLF4JLogger().warn(String.format(
									"Command option \"%s\" in \"%s\" is an optional %s with non-numerical default %s",
									option.getName(), option.getParentStack(), option.getOptionType().toString(), option.getDefault()));
						}
					}
				}
				case YAW, PITCH, ROLL -> {
					if (!option.getDefault().equals("~")) {
						try {
							Double.parseDouble(option.getDefault());
						} catch (NumberFormatException e) {
							this.plugin.getSLF4JLogger().warn(String.format(
									"Command option \"%s\" in \"%s\" is an optional %s with non-numerical default %s",
									option.getName(), option.getParentStack(), option.getOptionType().toString(), option.getDefault()));
						}
					}
				}
				case WORLD -> {
					if (!option.getDefault().equals("~")) {
						// Only worlds loaded when register() runs count. The default must parse as
						// a NamespacedKey and equal one of their keys.
						final HashSet<NamespacedKey> options = this.plugin.getServer().getWorlds().stream()
								.map(RegionAccessor::getKey).collect(Collectors.toCollection(HashSet::new));
						final NamespacedKey key = NamespacedKey.fromString(option.getDefault());

						if (key == null) {
							this.plugin.getSLF4JLogger().warn(String.format(
									"Command option \"%s\" in \"%s\" is an optional WORLD with malformed default %s",
									option.getName(), option.getParentStack(), option.getDefault()));
						} else if (!options.contains(key)) {
							this.plugin.getSLF4JLogger().warn(String.format(
									"Command option \"%s\" in \"%s\" is an optional WORLD with out of bounds default %s",
									option.getName(), option.getParentStack(), option.getDefault()));
						}
					}
				}
				case STRUCTURE -> {
					// Structure keys are read from the server's StructureManager at registration
					// time.
					final HashSet<NamespacedKey> options = new HashSet<>(this.plugin.getServer().getStructureManager().getStructures().keySet());
					final NamespacedKey key = NamespacedKey.fromString(option.getDefault());
					if (key == null) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional STRUCTURE with malformed default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					} else if (!options.contains(key)) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional STRUCTURE with out of bounds default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					}
				}
				case BIOME -> {
					final HashSet<NamespacedKey> options = new HashSet<>();
					for (World world : this.plugin.getServer().getWorlds()) {
						// Only worlds with a biome provider contribute biome keys to the allowed
						// set.
						if (world.getBiomeProvider() != null)
							options.addAll(world.getBiomeProvider().getBiomes(world).stream()
									.map(Biome::getKey).collect(Collectors.toList()));
					}

					final NamespacedKey key = NamespacedKey.fromString(option.getDefault());
					if (key == null) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional BIOME with malformed default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					} else if (!options.contains(key)) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional BIOME with out of bounds default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					}
				}
				case PLUGIN -> {
					final HashSet<String> options = Arrays.stream(this.plugin.getServer().getPluginManager().getPlugins())
							.map(Plugin::getName).collect(Collectors.toCollection(HashSet::new));

					// Plugin names are matched exactly and case-sensitively.
					if (!options.contains(option.getDefault())) {
						this.plugin.getSLF4JLogger().warn(String.format(
								"Command option \"%s\" in \"%s\" is an optional PLUGIN with out of bounds default %s",
								option.getName(), option.getParentStack(), option.getDefault()));
					}
				}
			}
		}
	}


	// Collects and lists all sensible options to auto-complete when reading this category of option
	private void listOptionChoices(
			final @NotNull CommandOption option,
			final @NotNull HashSet<String> completions,
			final @Nullable LivingEntity sender,
			final @Nullable String partial) {
		final HashSet<String> complete = new HashSet<>();
		switch (option.getOptionType()) {
			case CHAR -> {
				for (char i = 32; i < 126; i++)
					complete.add(String.valueOf(i));
			}
			case INT, FLOAT -> {
				for (int i = 0; i < 9; i++)
					complete.add(String.valueOf(i));
			}
			case RANGE -> {
				// Lists every integer from the lower to the upper bound inclusive. For example, a
				// range of 1 to 5 yields "1" through "5", and a wide range yields that many
				// strings.
				for (long i = option.getLowerRange(); i < option.getUpperRange()+1; i += 1)
					complete.add(String.valueOf(i));
			}
			case CHOICE -> {
				if (option.hasChoiceUpdater())
					option.updateChoices(this.plugin);
				complete.addAll(option.getVisibleChoices());
			}
			case UUID_CLOSE -> {
				if (sender != null) {
					// Offers only the entity the sender is looking at within 10 blocks. Blocks
					// stop the trace.
					final RayTraceResult raycast = sender.rayTraceEntities(10, false);

					if (raycast != null) {
						final Entity entity = raycast.getHitEntity();
						if (entity != null)
							complete.add(entity.getUniqueId().toString());
					}
				} else {
					// A sender that is not a living entity, such as the console, gets only the
					// relative markers.
					complete.add("~");
					complete.add("^");
				}
			}
			case COORDINATE -> {
				if (sender != null) {
					complete.add(String.valueOf(sender.getLocation().getBlockX()));
					complete.add(String.valueOf(sender.getLocation().getBlockY()));
					complete.add(String.valueOf(sender.getLocation().getBlockZ()));
					complete.add("~");
					complete.add("^");
				} else {
					complete.add("~");
					complete.add("^");
				}
			}
			case X -> {
				if (sender != null)
					complete.add(String.valueOf(sender.getLocation().getBlockX()));
				complete.add("~");
				complete.add("^");
			}
			case UUID -> {
				// Collects the UUID of every entity in every loaded world on each completion
				// request.
				this.plugin.getServer().getWorlds().forEach(world -> {
					complete.addAll(world.getEntities().stream()
							.map(entity -> entity.getUniqueId().toString())
							.collect(Collectors.toList()));
				});
			}
			case Y -> {
				if (sender != null)
					complete.add(String.valueOf(sender.getLocation().getBlockY()));
				complete.add("~");
				complete.add("^");
			}
			case Z -> {
				if (sender != null)
					complete.add(String.valueOf(sender.getLocation().getBlockZ()));
				complete.add("~");
				complete.add("^");
			}
			case YAW -> {
				if (sender != null)
					complete.add(String.valueOf(sender.getLocation().getYaw()));
				complete.add("~");
				complete.add("^");
			}
			case PITCH -> {
				if (sender != null)
					complete.add(String.valueOf(sender.getLocation().getPitch()));
				complete.add("~");
			}
			case ROLL -> complete.add("~");
			case WORLD -> {
				complete.addAll(this.plugin.getServer().getWorlds().stream().map(world -> world.getKey().toString())
						.collect(Collectors.toList()));
				complete.add("~");
			}
			case BLOCK, ENTITY -> complete.add("NOT_IMPLEMENTED");
			case STRUCTURE -> complete.addAll(this.plugin.getServer().getStructureManager().getStructures().keySet().stream()
					.map(NamespacedKey::toString).collect(Collectors.toList()));
			case BIOME -> {
				for (World world : this.plugin.getServer().getWorlds()) {
					if (world.getBiomeProvider() != null) {
						for (Biome biome : world.getBiomeProvider().getBiomes(world))
							complete.add(biome.key().toString());
					}
				}
			}
			case PLUGIN -> complete.addAll(Arrays.stream(this.plugin.getServer().getPluginManager().getPlugins())
					.map(Plugin::getName).collect(Collectors.toList()));
			case BOOL -> {
				complete.add("true");
				complete.add("false");
			}
			case ANY, PLAYER -> complete.addAll(this.plugin.getServer().getOnlinePlayers().stream()
					.map(Player::getName).collect(Collectors.toList()));
			case DATA_PACK -> complete.addAll(this.plugin.getServer().getDatapackManager().getPacks().stream()
					.map(Datapack::getName).collect(Collectors.toList()));
		}

		// Defaults are always offered, filtered by prefix once something has been typed. A null or
		// empty partial keeps them all.
		if (option.hasDefaults() && (partial == null || partial.length() == 0))
			completions.addAll(option.getDefaults());
		else if (option.hasDefaults())
			completions.addAll(option.getDefaults().stream().filter(s -> s.startsWith(partial)).collect(Collectors.toList()));

		// For FLOAT, INT and CHAR only the defaults above reach the completions, and the set built
		// in the switch is not added.
		if (option.getOptionType() != CommandOption.CommandOptionType.FLOAT && option.getOptionType() != CommandOption.CommandOptionType.INT && option.getOptionType() != CommandOption.CommandOptionType.CHAR) {
			if (partial == null || partial.length() == 0)
				completions.addAll(complete);
			else
				completions.addAll(complete.stream().filter(s -> s.startsWith(partial)).collect(Collectors.toList()));
		}
	}


	// Iterates the given string array of arguments for a command
	// Returns the number of arguments consumed before the first one that cannot be assigned
	// Fills `options` with all strings belonging to `args` that are valid options
	private int traceStringPathGetLastIndex(final @NotNull String[] args, int start, final @NotNull ArrayList<String> options) {
		// Subcommand names are matched only while `options` is still empty, so callers must pass
		// an empty list. Once a token is taken as an option value, later tokens are never read as
		// subcommands. Each declared option takes exactly one token, and a variadic last option
		// takes every remaining token. A non-blank token beyond the options stops the scan, while
		// blank tokens are skipped uncounted.
		// Example: args ["sub","a","b"] with "sub" declaring two options returns 3 and fills
		// ["a","b"].
		CommandObject obj = new CommandObject(this);
		int index = 0;

		for (int i = start; i < args.length; i++) {
			String arg = args[i];

			if (options.size() == 0 && obj.isCommand() && obj.getCommand().isSubCommand(arg)) {
				obj = new CommandObject(obj.getCommand().getSubCommand(arg));
				index++;
			} else if (options.size() == 0 && obj.isSubCommand() && obj.getSubCommand().isSubCommand(arg)) {
				obj = new CommandObject(obj.getSubCommand().getSubCommand(arg));
				index++;
			} else if (obj.isCommand() && (options.size() < obj.getCommand().options.size()
					|| (options.size() > 0 && obj.getCommand().options.get(obj.getCommand().options.size() - 1).isVariadic()))) {
				options.add(arg);
				index++;
			} else if (obj.isSubCommand() && (options.size() < obj.getSubCommand().options.size()
					|| (options.size() > 0 && obj.getSubCommand().options.get(obj.getSubCommand().options.size() - 1).isVariadic()))) {
				options.add(arg);
				index++;
			} else if (arg.trim().length() > 0) {
				return index;
			}
		}
		return index;
	}

	// Traces the path through `args` to find the current command/subcommand
	private CommandObject traceStringPathGetCommand(final @NotNull String[] args, int start) {
		// Walks down the subcommand tree for as long as tokens name subcommands. It stops at the
		// first non-blank token that is not one, and blank tokens from doubled spaces are passed
		// over.
		CommandObject obj = new CommandObject(this);

		for (int i = start; i < args.length; i++) {
			String arg = args[i];

			if (obj.isCommand() && obj.getCommand().isSubCommand(arg)) {
				obj = new CommandObject(obj.getCommand().getSubCommand(arg));
			} else if (obj.isSubCommand() && obj.getSubCommand().isSubCommand(arg)) {
				obj = new CommandObject(obj.getSubCommand().getSubCommand(arg));
			} else if (arg.trim().length() > 0) {
				return obj;
			}
		}
		return obj;
	}


	// =========================
	// PUBLIC UTILITY FUNCTIONS
	// =========================


	/**
	 * Prints usage information to a Player
	 *
	 * @param player Command sender to print information to
	 */
	protected final void printUsage(final @NotNull CommandSender player) {
		final ArrayList<String> parts = new ArrayList<>();
		parts.add(this.name);
		StringBuilder usage;

		if (this.sub_commands.size() == 0) {
			usage = new StringBuilder(String.join(" ", parts));
		} else if (this.sub_commands.size() == 1) {
			// With exactly one subcommand, its usage is shown inline. With more than one, a
			// "<command...>" placeholder stands in.
			usage = new StringBuilder(String.format("%s %s", String.join(" ", parts), sub_commands.get(0).getUsage()));
		} else {
			usage = new StringBuilder(String.format("%s <command...>", String.join(" ", parts)));
		}

		for (CommandOption option : this.options) {
			// `[...] [type name...]`
			if (option.isOptional() && option.isVariadic())
				usage.append(String.format(" [%s %s...]", option.getOptionType(), option.getName()));
			// `[...] <type name...>`
			else if (option.isVariadic())
				usage.append(String.format(" <%s %s...>", option.getOptionType(), option.getName()));
			// `[...] [type name]`
			else if (option.isOptional())
				usage.append(String.format(" [%s %s]", option.getOptionType(), option.getName()));
			// `[...] <type name>`
			else
				usage.append(String.format(" <%s %s>", option.getOptionType(), option.getName()));
		}
		player.sendMessage(Component.text(usage.toString()).color(NamedTextColor.RED));
	}

	/**
	 * Finalizes and registers the class to the parent plugin; finalizing class
	 */
	protected final void register() {
		// Check for incongruencies in command data
		if (this.isRegistered())
			throw new IllegalStateException(String.format("Command \"%s\" already registered", this.name));
		// Check whether the options for the class are valid or not
		for (CommandOption opt : this.options)
			checkOption(opt);
		// Check whether the options for each subcommand is valid or not
		for (SubCommand cmd : this.sub_commands)
			checkSubCommandOptions(cmd);
		// Pull command metadata from bukkit
		final PluginCommand cmd = this.plugin.getServer().getPluginCommand(this.name);
		// Handle null-pointer exception
		if (cmd == null)
			throw new NullPointerException(String.format(
					"Plugin \"%s\" has no command: \"%s\"; missing plugin.yml entry?",
					this.plugin.getName(), this.name));
		// Register events
		cmd.setExecutor(this);
		this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
		// Set internal flag
		this.is_registered = true;
	}

	/**
	 * Returns true/false based on whether this command has a defined option by the
	 * provided name or not
	 *
	 * @param option Option to check for
	 * @return True if command has a parameter with the name in `option`; false otherwise
	 */
	protected final boolean isOption(final @NotNull String option) {
		for (CommandOption opt : this.options)
			if (opt.getName().equals(option))
				return true;
		return false;
	}

	/**
	 * Returns true/false based on whether this command has a defined subcommand by the
	 * provided name or not
	 *
	 * @param name Name to check for
	 * @return True if command has a subcommand with the name in `name`; false otherwise
	 */
	protected final boolean isSubCommand(final @NotNull String name) {
		for (SubCommand cmd : this.sub_commands)
			if (cmd.getName().equals(name))
				return true;
		return false;
	}

	/**
	 * Abstract function for running this CommandBase subclass's *command* execution; hence,
	 * this function is called when a user runs *this* command, or a subcommand without its own executor.
	 *
	 * @param sender CommandSender who called this command
	 * @param parent Command that was executed, with any subcommand references for this CommandBase instance
	 * @param called Subcommand that was called to execute this command. If no subcommands exist or were called, `null`.
	 * @param args Parameters to the command
	 * @return True if the command was handled; false to print the usage information
	 */
	@SuppressWarnings({"UnusedReturnValue", "SameReturnValue"})
	protected abstract boolean execute(
			final @NotNull CommandSender sender,
			final @NotNull Command parent,
			final @Nullable SubCommand called,
			final @NotNull CommandArgumentsList args);

	/**
	 * Fetches and returns number of options this command accepts
	 *
	 * @return The length of this command's options list
	 */
	public final int getOptionsCount() {
		return this.options.size();
	}

	/**
	 * Fetches the CommandOption pertaining to an option name of the command
	 *
	 * @param option Option name to lookup/fetch
	 * @return The CommandOption if this command has the named parameter; null otherwise
	 */
	protected final CommandOption getOption(final @NotNull String option) {
		for (CommandOption opt : this.options)
			if (opt.getName().equals(option))
				return opt;
		return null;
	}

	/**
	 * Procedure to append a new option to the command parent
	 *
	 * @param name Name to assign the option
	 * @param type Internal value determining allowed values of the option
	 * @param optional Whether the input option can be null
	 * @param variadic Whether the option can utilize splat mechanics
	 * @return The newly added CommandOption instance
	 */
	protected final CommandOption addOption(
			final @NotNull String name,
			CommandOption.CommandOptionType type,
			boolean optional,
			boolean variadic
	) {
		if (this.isRegistered())
			throw new IllegalStateException("Cannot append command option after registration");
		// Options must follow the order required, then optional, then at most one variadic as the
		// last entry. For example, adding required "a", then optional "b", then required "c"
		// throws at "c". Nothing may follow a variadic option.
		if (this.options.size() > 0 && this.options.get(this.options.size() - 1).isOptional() && !optional)
			throw new IllegalStateException("Cannot append required parameter after optional");
		if (this.options.size() > 0 && this.options.get(this.options.size() - 1).isVariadic())
			throw new IllegalStateException("Cannot append parameter after variadic");
		// Append the new option
		this.options.add(new CommandOption(
				new CommandObject(this),
				name,
				type,
				optional,
				variadic));
		// Return the new option
		return this.options.get(this.options.size() - 1);
	}

	/**
	 * Fetches the option at the provided list index
	 *
	 * @param index Index value to lookup
	 * @return CommandOption instance at the given index; raises java.lang.IndexOutOfBoundsException on oversized values
	 */
	public final CommandOption getOption(int index) {
		return this.options.get(index);
	}

	/**
	 * Procedure to get a reference to a subcommand by name
	 *
	 * @param name Parameter name to search for
	 * @return The named SubCommand instance if it exists; null otherwise
	 */
	protected final SubCommand getSubCommand(final @NotNull String name) {
		for (SubCommand cmd : this.sub_commands)
			if (cmd.getName().equals(name))
				return cmd;
		return null;
	}

	/**
	 * Procedure to add a new SubCommand under this command
	 *
	 * @param name Command label for the new subcommand
	 * @return SubCommand instance constructed under the current natural command
	 */
	protected final SubCommand addSubCommand(final @NotNull String name) {
		if (this.isRegistered())
			throw new IllegalStateException("Cannot append sub command after registration");
		this.sub_commands.add(new SubCommand(this, name));
		// Duplicate names are not rejected. getSubCommand and isSubCommand return the first one
		// added.
		return this.sub_commands.get(this.sub_commands.size()-1);
	}

	/**
	 * Gets a value indicating whether this CommandBase has been finalized
	 *
	 * @return True if .register() has already been called for this instance; false otherwise
	 */
	public final boolean isRegistered() {
		return this.is_registered;
	}


	// =====================
	// OVERRIDDEN PROCEDURES
	// =====================


	/**
	 * Bukkit interaction wrapper; passes to `.execute(...)` for command execution
	 *
	 * @param sender CommandSender who called this command
	 * @param command Command that was executed, without any subcommand references for this CommandBase instance
	 * @param label Command label that was used to execute this command
	 * @param args Parameters to the command
	 * @return Always true
	 */
	@Override
	public final boolean onCommand(
			final @NotNull CommandSender sender,
			final @NotNull Command command,
			final @NotNull String label,
			final @NotNull String[] args) {
		final ArrayList<String> options = new ArrayList<>();
		// Both scans start at 0 because Bukkit's args exclude the label. The tab-complete buffer
		// includes the label, so it starts at 1.
		final CommandObject cmd = traceStringPathGetCommand(args, 0);
		traceStringPathGetLastIndex(args, 0, options);
		final long positional = (cmd.isCommand() ? cmd.getCommand().options : cmd.getSubCommand().options).stream()
						.filter(option -> (!option.isOptional())).count();
		boolean result = false;

		// Insufficient number of parameters supplied; print usage and return. Subcommand names are
		// not parameters, so the option values the scan took are counted.
		if (options.size() < positional) {
			if (cmd.isCommand())
				cmd.getCommand().printUsage(sender);
			else
				cmd.getSubCommand().printUsage(sender);
			// Always returning true stops Bukkit from also sending the plugin.yml usage text.
			return true;
		}

		// Execute
		try {
			if (cmd.isCommand())
				result = execute(sender, command, null, CommandArgumentsList.parseOptions(cmd.getCommand(), options));
			else if (cmd.isSubCommand()) {
				// A subcommand with its own executor handles itself. Otherwise this class's
				// execute() receives it as `called`.
				if (cmd.getSubCommand().hasExecutor())
					result = cmd.getSubCommand().execute(sender, command, cmd.getSubCommand(), CommandArgumentsList.parseOptions(cmd.getSubCommand(), options));
				else
					result = execute(sender, command, cmd.getSubCommand(), CommandArgumentsList.parseOptions(cmd.getSubCommand(), options));
			}
		// Notify the player if there was an option-index error
		} catch (IllegalArgumentException e) {
			sender.sendMessage(Component.text(e.getMessage()).color(NamedTextColor.RED));
			result = true;
		// Log any other exception
		} catch (Exception e) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			this.plugin.getSLF4JLogger().error(String.format("Error during command execution: \"%s\"\n\t%s",
					cmd.isCommand() ? cmd.getCommand().name : cmd.getSubCommand().getName(), sw));
			return true;
		} finally {
			// Print usage if the command was not handled
			if (!result) this.printUsage(sender);
		}

		// Return the command result
		return true;
	}

	/**
	 * Tab complete wrapper that provides tab-completion options for a partial command
	 *
	 * @param event Bukkit event descriptor for the triggered completion
	 */
	@EventHandler
	public final void onTabComplete(final @NotNull TabCompleteEvent event) {
		// Senders that are not living entities complete with null, which makes the position and
		// UUID_CLOSE cases fall back to markers.
		final LivingEntity sender = (event.getSender() instanceof LivingEntity) ?
				((LivingEntity) event.getSender()) : null;
		// Standardization of buffer raw string; a trailing space keeps its empty last token, so a
		// finished token is told from one still being typed
		final String[] buffer = event.getBuffer().startsWith("/") ? (
				event.getBuffer().substring(1).split(" ", -1)
		) : (
				event.getBuffer().split(" ", -1)
		);
		// Only handle completions for this command
		if (buffer[0].equals(this.name)) {
			// Set of all tab-completion options for the partial function
			final HashSet<String> completions = new HashSet<>();
			// List of all user-provided option values
			final ArrayList<String> supplied_options = new ArrayList<>();
			// Fetch the executing command and then the length of the completeness of the command
			final CommandObject root = traceStringPathGetCommand(buffer, 1);
			// `last` counts the tokens consumed after the label, so buffer[last+1] is the first
			// token that could not be assigned.
			int last = traceStringPathGetLastIndex(buffer, 1, supplied_options);
			// Saves a very little bit of time parsing trivial code
			final ArrayList<CommandOption> options = root.isCommand() ?
					root.getCommand().options : root.getSubCommand().options;
			final ArrayList<SubCommand> subcommands = root.isCommand() ?
					root.getCommand().sub_commands : root.getSubCommand().sub_commands;

			// Base case: the user just typed a space to spawn a new option
			if (last+1 == buffer.length) {
				// and they didn't specify a subcommand
				if (supplied_options.size() == 0)
					for (SubCommand cmd : root.isCommand()? root.getCommand().sub_commands: root.getSubCommand().sub_commands)
						completions.add(cmd.getName());

				// Special case: the user didn't type anything: simple options list. A subcommand
				// name typed last, with no space after it, is kept as 'done'
				if (supplied_options.size() == 0) {
					if (root.isSubCommand()) completions.add(root.getSubCommand().getName());
					// Gather subcommand strings
					completions.addAll(subcommands.stream().map(SubCommand::getName).collect(Collectors.toList()));
					// Begin with the first option as the base string
					if (options.size() >= 1) {
						CommandOption opt = options.get(0);
						// List each complete-able completion
						listOptionChoices(
								opt,
								completions,
								sender,
								null);
					}
					// Hand the completions to Bukkit
					event.setCompletions(new ArrayList<>(completions));
				// else 1 or more options; filter the options
				} else {
					// Only if this subcommand isn't overflowing user input
					if (supplied_options.size() <= options.size()) {
						// The last consumed token is the value currently being typed.
						// supplied_options is non-empty in this branch, so the index is at least
						// 0.
						CommandOption opt = options.get(supplied_options.size() - 1);
						String end = supplied_options.get(supplied_options.size() - 1);
						listOptionChoices(
								opt,
								completions,
								sender,
								end);
						// is the last token already a complete value?
						if (completions.contains(end)) {
							// 'Roll-over' to the next option if there is one
							if (options.size() > supplied_options.size()) {
								opt = options.get(supplied_options.size());
								// List each complete-able completion
								listOptionChoices(
										opt,
										completions,
										sender,
										null);
								// Just fulfill the finished options/subcommands as 'done'
								event.setCompletions(new ArrayList<>(completions));
							// 'Roll-over' if the parent does accept infinite numbers of options
							} else if (options.get(options.size() - 1).isVariadic()) {
								opt = options.get(options.size() - 1);
								// List each complete-able completion
								listOptionChoices(
										opt,
										completions,
										sender,
										null);
								// Just fulfill the finished options/subcommands as 'done'
								event.setCompletions(new ArrayList<>(completions));
							// Output option is done, no room for continuance
							} else {
								event.setCompletions(new ArrayList<>());
							}
						// appending a space after a fickle user's rambling input
						} else {
							event.setCompletions(new ArrayList<>(completions));
						}
					// otherwise, just use the last option
					} else if (options.size() > 0 && options.get(options.size() - 1).isVariadic()) {
						String end = supplied_options.get(supplied_options.size() - 1);
						// List each complete-able completion
						listOptionChoices(
								options.get(options.size() - 1),
								completions,
								sender,
								end);
						// Process tab-completions via Bukkit
						event.setCompletions(new ArrayList<>(completions));
					// otherwise, no completions
					} else {
						event.setCompletions(new ArrayList<>());
					}
				}
			// Otherwise: the user is still typing the next token
			} else {
				// Partial string to complete; e.g. the last token in the command stack
				String partial = buffer[last+1];

				// Special case: no options supplied yet
				// Gather subcommand strings
				if (supplied_options.size() == 0)
					completions.addAll(subcommands.stream().map(SubCommand::getName)
							.filter(cmd -> cmd.startsWith(partial))
							.collect(Collectors.toList()));
				// If another option can still be supplied:
				if (supplied_options.size() < options.size()) {
					// Begin by parsing the next option
					CommandOption opt = options.get(supplied_options.size());
					// List each complete-able completion
					listOptionChoices(
							opt,
							completions,
							sender,
							partial);
					// Process tab-completions via Bukkit
					event.setCompletions(new ArrayList<>(completions));
				// otherwise, just use the last option
				} else if (options.size() > 0) {
					// With every option filled, only a variadic last option adds more choices.
					// Otherwise, only the subcommand matches gathered above are offered.
					CommandOption end = options.get(options.size() - 1);
					if (end.isVariadic()) {
						// List each complete-able completion
						listOptionChoices(
								end,
								completions,
								sender,
								partial);
					}
					// Process tab-completions via Bukkit
					event.setCompletions(new ArrayList<>(completions));
				// otherwise, only the gathered subcommands
				} else {
					event.setCompletions(new ArrayList<>(completions));
				}
			}
		}
	}
}
