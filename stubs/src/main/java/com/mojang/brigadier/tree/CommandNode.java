// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode: only what the dispatcher needs.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * One node of the command tree: the root, a literal word, or a typed argument. Brigadier has a class for
 * each; one class with a nullable argument type does here.
 */
public final class CommandNode<S> {
    private final String name;
    @Nullable
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    @Nullable
    private Command<S> command;
    private final Predicate<S> requirement;
    @Nullable
    private final SuggestionProvider<S> suggestions;

    public CommandNode(String name, @Nullable ArgumentType<?> type, @Nullable Command<S> command,
                       Predicate<S> requirement, @Nullable SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    /** The root of a dispatcher's tree. */
    public static <S> CommandNode<S> root() {
        return new CommandNode<>("", null, null, s -> true, null);
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Adds a child; a second child of the same name is merged into the first, as Brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            old.command = node.command;
        }
        for (CommandNode<S> child : node.getChildren()) {
            old.addChild(child);
        }
    }

    /**
     * Reads this node's part of the line at the reader's cursor; an argument's value goes into
     * {@code arguments} under the node's name.
     */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (type == null) {
            int end = start + name.length();
            if (reader.getString().startsWith(name, start)
                    && (end == reader.getString().length() || reader.getString().charAt(end) == ' ')) {
                reader.setCursor(end);
                return;
            }
            throw reader.error("Expected literal " + name);
        }
        arguments.put(name, type.parse(reader));
    }

    /** Completions for the word the builder holds: the literal itself, or the argument's suggestions. */
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        if (type == null) {
            if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(name);
            }
            return builder.buildFuture();
        }
        return suggestions != null ? suggestions.getSuggestions(context, builder)
                : type.listSuggestions(context, builder);
    }
}
