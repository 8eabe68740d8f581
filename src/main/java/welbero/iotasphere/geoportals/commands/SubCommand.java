/*
 * Models one node in a tree of command names under a root command: each node holds its parent, its
 * own child nodes, an ordered list of options and an optional executor. Children and options are
 * added through addSubCommand and addOption, which refuse to run once the parent chain reports the
 * tree as registered. getParentStack walks parent links up to the root, and getUsage builds the
 * usage line from that path, the children and the options. execute hands a call to the executor
 * and throws when none is set, so callers check hasExecutor first.
 */
package welbero.iotasphere.geoportals.commands;

import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubCommand {
	private final String name;
	
	/**
	 * Wraps either the enclosing sub command or the root command; isRegistered and getParentStack
	 * both read through it.
	 */
	private final CommandObject parent;
	
	private SubCommandExecutor executor;
	/**
	 * Public and mutable: adding here directly skips the registration and ordering checks done in
	 * addSubCommand and addOption.
	 */
	public final ArrayList<SubCommand> sub_commands;
	public final ArrayList<CommandOption> options;
	
	public String description;
	public String usage;
	
	public SubCommand(@NotNull SubCommand parent, @NotNull String name) {
		this.sub_commands = new ArrayList<>();
		this.options = new ArrayList<>();
		// Any name holding a backslash or forward slash is rejected before the node is built, e.g.
		// "a/b" throws.
		if (StringUtils.containsAny(name, "\\/")) {
			throw new IllegalCharsetNameException(String.format("Command name \"%s\" contains one or more invalid characters [%s]", name, "\\/"));
		}
		
		this.parent = new CommandObject(parent);
		this.name = name;
	}
	
	public SubCommand(@NotNull CommandBase parent, @NotNull String name) {
		this.sub_commands = new ArrayList<>();
		this.options = new ArrayList<>();
		if (StringUtils.containsAny(name, "\\/")) {
			throw new IllegalCharsetNameException(String.format("Command name \"%s\" contains one or more invalid characters [%s]", name, "\\/"));
		}
		
		this.parent = new CommandObject(parent);
		this.name = name;
	}
	
	public void setExecutor(@Nullable SubCommandExecutor executor) {
		this.executor = executor;
	}
	
	public void printUsage(@NotNull CommandSender sender) {
		sender.sendMessage(Component.text(getUsage()).color(NamedTextColor.RED));
	}
	
	public boolean hasExecutor() {
		return this.executor != null;
	}
	
	public boolean execute(@NotNull CommandSender sender, @NotNull Command command,
						   @NotNull SubCommand subcommand, @NotNull CommandArgumentsList args) {
		if (this.executor != null) {
			return this.executor.execute(sender, command, subcommand, args);
		}
		// Reached only when no executor is set, including after setExecutor(null).
		throw new NullPointerException(String.format("Subcommand \"%s\" has no executor", name));
	}
	
	/**
	 * Matching is exact and case-sensitive through String.equals; isSubCommand and both name
	 * lookups below work the same way.
	 */
	public boolean isOption(@NotNull String option) {
		for (CommandOption opt : this.options) {
			if (opt.getName().equals(option)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isSubCommand(@NotNull String name) {
		for (SubCommand cmd : this.sub_commands) {
			if (cmd.getName().equals(name)) { return true; }
		}
		
		return false;
	}
	
	public boolean isRegistered() {
		return this.parent.isRegistered();
	}
	
	public int getOptionsCount() {
		return this.options.size();
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Builds a usage line from the ancestor sub command names, outermost first, plus this name.
	 * With exactly one child, that child's full usage, which holds this path, is used. With
	 * several children, a "<command...>" placeholder is used instead.
	 */
	public String getUsage() {
		
		// For a node "set" under "config" under the root command, the stack holds [config], so
		// parts becomes [config, set]; only sub command names are collected.
		ArrayList<String> parts = this.getParentStack().getSubCommands().stream()
			.map(SubCommand::getName)
			.collect(Collectors.toCollection(ArrayList::new));
		// The stack runs nearest parent first; the path runs from the outermost one.
		Collections.reverse(parts);
		parts.add(this.name);
		
		StringBuilder usage;
		if (this.sub_commands.size() == 0) {
			usage = new StringBuilder(String.join(" ", parts));
		} else if (this.sub_commands.size() == 1) {
			// The child's usage already starts with this path.
			usage = new StringBuilder(this.sub_commands.get(0).getUsage());
		} else {
			usage = new StringBuilder(String.format("%s <command...>", String.join(" ", parts)));
		}
		
		// Options follow in declaration order: square brackets mark optional, angle brackets
		// required and a trailing ellipsis variadic. With one child they land after the child's
		// own usage.
		for (CommandOption option : this.options) {
			if (option.isOptional() && option.isVariadic()) {
				usage.append(String.format(" [%s %s...]", option.getOptionType(), option.getName()));
			} else if (option.isVariadic()) {
				usage.append(String.format(" <%s %s...>", option.getOptionType(), option.getName()));
			} else if (option.isOptional()) {
				usage.append(String.format(" [%s %s]", option.getOptionType(), option.getName()));
			} else {
				usage.append(String.format(" <%s %s>", option.getOptionType(), option.getName()));
			}
		}
		
		return usage.toString();
	}
	
	public CommandOption getOption(@NotNull String option) {
		for (CommandOption opt : this.options) {
			if (opt.getName().equals(option)) {
				return opt;
			}
		}
		
		return null;
	}
	
	/**
	 * An index outside 0 to getOptionsCount() - 1 makes the list throw IndexOutOfBoundsException.
	 */
	public CommandOption getOption(int index) {
		return this.options.get(index);
	}
	
	/**
	 * Checking only the last option is enough because each earlier add passed the same checks:
	 * with [required a, optional b], adding required c throws, and nothing may follow a variadic
	 * option.
	 */
	public CommandOption addOption(@NotNull String name, CommandOption.CommandOptionType type, boolean optional, boolean variadic) {
		if (this.parent.isRegistered()) {
			throw new IllegalStateException("Cannot append command option after registration");
		} else if (this.options.size() > 0 && this.options.get(this.options.size() - 1).isOptional() && !optional) {
			throw new IllegalStateException("Cannot append required parameter after optional");
		} else if (this.options.size() > 0 && this.options.get(this.options.size() - 1).isVariadic()) {
			throw new IllegalStateException("Cannot append parameter after variadic");
		}
		
		this.options.add(new CommandOption(new CommandObject(this), name, type, optional, variadic));
		return this.options.get(this.options.size() - 1);
	}
	
	public SubCommand getSubCommand(@NotNull String name) {
		for (SubCommand cmd : this.sub_commands) {
			if (cmd.getName().equals(name)) { return cmd; }
		}
		
		return null;
	}
	
	/**
	 * Duplicate names are not rejected; getSubCommand then returns the first one added.
	 */
	public SubCommand addSubCommand(@NotNull String name) {
		if (this.parent.isRegistered()) {
			throw new IllegalStateException("Cannot append sub command after registration");
		}
		
		this.sub_commands.add(new SubCommand(this, name));
		return this.sub_commands.get(this.sub_commands.size() - 1);
	}
	
	public CommandObject getParent() {
		return this.parent;
	}
	
	public CommandStack getParentStack() {
		ArrayList<SubCommand> stack = new ArrayList<>();
		CommandObject parent = this.getParent();
		
		// Walk up through parent sub commands until the root command is reached
		while (parent.isSubCommand()) {
			stack.add(parent.getSubCommand());
			parent = parent.getSubCommand().getParent();
		}
		
		// With an empty stack this node hangs directly off the root; otherwise the root is the
		// parent of the outermost sub command. The assert is checked only when the JVM runs with
		// assertions enabled.
		CommandObject root = (stack.size() == 0 ? this.getParent() : stack.get(stack.size() - 1).getParent());
		assert root.isCommand();
		
		return new CommandStack(root.getCommand(), stack);
	}
}
