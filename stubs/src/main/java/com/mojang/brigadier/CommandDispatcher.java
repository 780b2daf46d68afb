// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: only what MelvaDex calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree: registers root literals, parses a typed line against them (literals, typed arguments,
 * `requires`), runs the matching `executes`, and completes a partly typed line from `suggests`.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = CommandNode.root();

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole line (no leading '/') and runs its command; bad input throws the usual syntax errors. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, input, 0, new HashMap<>(), source);
        if (parse.cursor < input.length()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            String message = parse.node == root
                    ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command";
            throw new CommandSyntaxException(message, input, parse.cursor);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, parse.cursor);
        }
        return command.run(new CommandContext<>(source, parse.arguments));
    }

    /**
     * Completions for the last word of a partly typed line: the children of the node the words before it
     * reach, as far as the source may use them.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        if (start > 0) {
            String before = input.substring(0, start - 1);
            Parse<S> parse = parseNodes(root, before, 0, arguments, source);
            if (parse.cursor < before.length()) {
                return Suggestions.empty();
            }
            node = parse.node;
            arguments = parse.arguments;
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<String> all = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
            } catch (CommandSyntaxException e) {
                // a provider that cannot run here offers nothing
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(start, all));
    }

    /** How far a line got: the last node matched, its arguments, where reading stopped, and why. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor,
                            List<CommandSyntaxException> errors) {
    }

    private Parse<S> parseNodes(CommandNode<S> node, String input, int cursor, Map<String, Object> arguments,
                                S source) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : relevantNodes(node, input, cursor)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> parse;
            if (reader.canRead(2)) {
                parse = parseNodes(child, input, reader.getCursor() + 1, childArguments, source);
            } else {
                parse = new Parse<>(child, childArguments, reader.getCursor(), List.of());
            }
            if (best == null || better(parse, best, input)) {
                best = parse;
            }
        }
        return best != null ? best : new Parse<>(node, arguments, cursor, errors);
    }

    /** A parse that reads the whole line wins, then one without errors. */
    private static <S> boolean better(Parse<S> a, Parse<S> b, String input) {
        boolean aDone = a.cursor >= input.length();
        boolean bDone = b.cursor >= input.length();
        if (aDone != bDone) {
            return aDone;
        }
        return a.errors.isEmpty() && !b.errors.isEmpty();
    }

    /** A literal child named by the next word is the only candidate; otherwise every argument child is. */
    private static <S> List<CommandNode<S>> relevantNodes(CommandNode<S> node, String input, int cursor) {
        int end = input.indexOf(' ', cursor);
        String word = input.substring(cursor, end < 0 ? input.length() : end);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word)) {
                return List.of(child);
            }
            if (!child.isLiteral()) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
