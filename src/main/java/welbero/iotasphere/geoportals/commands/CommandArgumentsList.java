/*
 * Turns a list of raw positional strings into named, checked arguments for a command or
 * subcommand, then serves them back by option name. Each parseOptions overload walks the command's
 * options in declaration order. It pairs option i with raw string i, or with the option's fallback
 * when that string is missing. RANGE and CHOICE values are validated through CommandOption before
 * a fresh instance is filled. Plain values live in one map under the option name and variadic
 * values under numbered keys, and the lookup methods choose between the two by the stored variadic
 * name.
 */
package welbero.iotasphere.geoportals.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

public class CommandArgumentsList {
    /**
     * Holds every parsed value: non-variadic ones keyed by option name, variadic ones keyed as
     * name.index starting at 0.
     */
    private final HashMap<String, CommandArgument> arguments;
    /**
     * Non-variadic option names in the order they were parsed, which is the command's option
     * order.
     */
    private final LinkedHashSet<String> name_list;
    /**
     * Name of the variadic option, or null if the command has none; it is set even when no
     * variadic values were given, so lookups still treat that name as variadic.
     */
    private String variadic;

    public CommandArgumentsList() {
        arguments = new HashMap<>();
        name_list = new LinkedHashSet<>();
        variadic = null;
    }

    /**
     * Matches raw options to the command's options by position. A missing position falls back to
     * the option default, which may be null, and is marked unsupplied. Bad range or choice values
     * throw IllegalArgumentException, and argument numbers in the messages are 1-based. A RANGE
     * value that is one of the option's defaults (a reset keyword), or an omitted optional one, is
     * stored unchecked.
     */
    public static CommandArgumentsList parseOptions(@NotNull SubCommand command, @NotNull ArrayList<String> options) {
        CommandArgumentsList args = new CommandArgumentsList();
        for (int i = 0; i < command.getOptionsCount(); i++) {
            CommandOption opt = command.getOption(i);
            boolean supplied = i < options.size();
            String arg = supplied ? options.get(i)
                                  : opt.getDefault();
            if (opt.isVariadic()) {
                if (supplied) {
                    // Variadic values are stored under "<name>.<index>"
                    for (int j = i; j < options.size(); j++) {
                        // Every raw string from position i to the end goes to this option, and
                        // each is marked supplied. For example, raw [a, b, c] with the variadic
                        // option at index 1 named rest gives rest.0=b and rest.1=c.
                        args.arguments.put(String.format("%s.%d", opt.getName(), j - i),
                                new CommandArgument(options.get(j), opt, true));
                    }
                }
                // The variadic name is not added to name_list, so getNameOrder never lists it.
                args.variadic = opt.getName();
            } else if (opt.getOptionType() == CommandOption.CommandOptionType.RANGE && !opt.getDefaults().contains(arg)
                    && (supplied || !opt.isOptional())) {
                try {
                    // For an omitted required option the fallback is getDefault, which stays null
                    // because setDefaultValue rejects required options. Long.parseLong(null) then
                    // throws NumberFormatException, and the catch below reports it as got null.
                    long val = Long.parseLong(arg);
                    // Example: with range 1 to 10 and raw 12 at position 2, the message reads
                    // Argument 2 must be an integer from 1 to 10, got 12.
                    if (supplied && !opt.isInRange(val)) {
                        throw new IllegalArgumentException(String.format("Argument %d must be an integer from %d to %d, got %d",
                                i + 1, opt.getLowerRange(), opt.getUpperRange(), val));
                    } else if (!opt.isInRange(val)) {
                        throw new IllegalArgumentException(String.format("Argument %d default parameter must be an integer from %d to %d, got %d",
                                i + 1, opt.getLowerRange(), opt.getUpperRange(), val));
                    }
                    args.arguments.put(opt.getName(), new CommandArgument(arg, opt, supplied));
                    args.name_list.add(opt.getName());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(String.format("Argument %d must be an integer from %d to %d, got %s",
                            i + 1, opt.getLowerRange(), opt.getUpperRange(), arg));
                }
            } else if (opt.getOptionType() == CommandOption.CommandOptionType.CHOICE) {
                // This fails when a supplied value, or the fallback of an omitted required
                // argument, is not a listed choice. Hidden choices count as valid. Choices that an
                // updater fills from the live state are left for the command to look up.
                if (!opt.isChoice(arg) && (supplied ? !opt.hasChoiceUpdater() : !opt.isOptional())) {
                    // The message lists every choice from getChoices, hidden ones included, one
                    // per line.
                    StringBuilder builder = new StringBuilder(String.format("Argument %d must be one of %d choices",
                            i + 1, opt.getChoices().size()));
                    for (String choice : opt.getChoices()) {
                        builder.append(String.format("\n - %s", choice));
                    }
                    throw new IllegalArgumentException(builder.toString());
                }
                // Also reached when an omitted optional value, or a supplied value for an option
                // with a choice updater, is not a listed choice; that value is stored as given.
                args.arguments.put(opt.getName(), new CommandArgument(arg, opt, supplied));
                args.name_list.add(opt.getName());
            } else {
                // All other option types, plus RANGE values skipped by the check above, are stored
                // as raw strings without validation.
                args.arguments.put(opt.getName(), new CommandArgument(arg, opt, supplied));
                args.name_list.add(opt.getName());
            }
        }
        return args;
    }

    /**
     * Applies the same positional rules as the SubCommand overload to a top-level CommandBase. The
     * two bodies are identical, so keep them in step when changing either.
     */
    public static CommandArgumentsList parseOptions(@NotNull CommandBase command, @NotNull ArrayList<String> options) {
        CommandArgumentsList args = new CommandArgumentsList();
        for (int i = 0; i < command.getOptionsCount(); i++) {
            CommandOption opt = command.getOption(i);
            boolean supplied = i < options.size();
            String arg = supplied ? options.get(i)
                    : opt.getDefault();
            if (opt.isVariadic()) {
                if (supplied) {
                    // Variadic values are stored under "<name>.<index>"
                    for (int j = i; j < options.size(); j++) {
                        args.arguments.put(String.format("%s.%d", opt.getName(), j - i),
                                new CommandArgument(options.get(j), opt, true));
                    }
                }
                args.variadic = opt.getName();
            } else if (opt.getOptionType() == CommandOption.CommandOptionType.RANGE && !opt.getDefaults().contains(arg)
                    && (supplied || !opt.isOptional())) {
                try {
                    long val = Long.parseLong(arg);
                    if (supplied && !opt.isInRange(val)) {
                        throw new IllegalArgumentException(String.format("Argument %d must be an integer from %d to %d, got %d",
                                i + 1, opt.getLowerRange(), opt.getUpperRange(), val));
                    } else if (!opt.isInRange(val)) {
                        throw new IllegalArgumentException(String.format("Argument %d default parameter must be an integer from %d to %d, got %d",
                                i + 1, opt.getLowerRange(), opt.getUpperRange(), val));
                    }
                    args.arguments.put(opt.getName(), new CommandArgument(arg, opt, supplied));
                    args.name_list.add(opt.getName());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(String.format("Argument %d must be an integer from %d to %d, got %s",
                            i + 1, opt.getLowerRange(), opt.getUpperRange(), arg));
                }
            } else if (opt.getOptionType() == CommandOption.CommandOptionType.CHOICE) {
                if (!opt.isChoice(arg) && (supplied ? !opt.hasChoiceUpdater() : !opt.isOptional())) {
                    StringBuilder builder = new StringBuilder(String.format("Argument %d must be one of %d choices",
                            i + 1, opt.getChoices().size()));
                    for (String choice : opt.getChoices()) {
                        builder.append(String.format("\n - %s", choice));
                    }
                    throw new IllegalArgumentException(builder.toString());
                }
                args.arguments.put(opt.getName(), new CommandArgument(arg, opt, supplied));
                args.name_list.add(opt.getName());
            } else {
                args.arguments.put(opt.getName(), new CommandArgument(arg, opt, supplied));
                args.name_list.add(opt.getName());
            }
        }
        return args;
    }

    /**
     * For the variadic option, supplied means at least one numbered entry exists; for other known
     * names the stored CommandArgument decides. An unknown name throws IndexOutOfBoundsException
     * rather than returning false.
     */
    public boolean isArgumentSupplied(@NotNull String arg) {
        if (variadic != null && variadic.equals(arg)) {
            return getVariadicArgument(arg).size() > 0;
        } else if (!arguments.containsKey(arg)) {
            throw new IndexOutOfBoundsException(String.format("Unknown argument: \"%s\"", arg));
        }
        return getArgument(arg).isSupplied();
    }

    /**
     * Returns null for a name that no option produced, since the map lookup has no fallback. The
     * variadic name is refused because its values sit under numbered keys.
     */
    public CommandArgument getArgument(@NotNull String arg) {
        if (variadic != null && variadic.equals(arg)) {
            throw new IllegalArgumentException(String.format("Argument \"%s\" is variadic", arg));
        }
        return arguments.get(arg);
    }

    /**
     * Returns the internal set itself, so changes made by a caller alter this object's order list.
     */
    public LinkedHashSet<String> getNameOrder() {
        return name_list;
    }

    /**
     * Rebuilds an index-to-argument map from the stored keys on every call, taking the number
     * after the dot; this works because option names cannot contain a dot. It returns null when no
     * value exists at that index, for example index 5 when only rest.0 and rest.1 are stored.
     */
    public CommandArgument getVariadicArgument(@NotNull String name, int index) {
        if (this.variadic != null && this.variadic.equals(name)) {
            HashMap<Integer, CommandArgument> variadic = new HashMap<>();
            arguments.keySet().stream()
                    .filter(key -> arguments.get(key).getArgumentName().equals(this.variadic))
                    .forEach(key -> {
                        variadic.put(Integer.parseInt(key.split("\\.")[1]), arguments.get(key));
                    });
            return variadic.get(index);
        }
        throw new IllegalArgumentException(String.format("Argument \"%s\" is not variadic", name));
    }

    /**
     * Orders the variadic values by numeric index rather than key text, so rest.10 comes after
     * rest.9. An empty set means the variadic option got no values.
     */
    public LinkedHashSet<CommandArgument> getVariadicArgument(@NotNull String name) {
        if (this.variadic != null && this.variadic.equals(name)) {
            HashMap<Integer, CommandArgument> variadic = new HashMap<>();
            LinkedHashSet<CommandArgument> output = new LinkedHashSet<>();
            arguments.keySet().stream()
                    .filter(key -> arguments.get(key).getArgumentName().equals(this.variadic))
                    .forEach(key -> {
                        variadic.put(Integer.parseInt(key.split("\\.")[1]), arguments.get(key));
                    });
            variadic.keySet().stream().sorted().forEach(key -> output.add(variadic.get(key)));
            return output;
        }
        throw new IllegalArgumentException(String.format("Argument \"%s\" is not variadic", name));
    }
}
