// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.EntityArgument: only what MelvaDex calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A player argument (the mod asks only for players): a player's name (as its display name reads) or a
 * selector {@code @p @a @r @s @e} with the options {@code type=player}, {@code name=}, {@code distance=}
 * (a range such as {@code ..5}, {@code 2..}, {@code 3}), {@code limit=} and {@code sort=} (nearest,
 * furthest, random, arbitrary).
 */
public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final String NOT_FOUND = "No player was found";

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    /** player: exactly one player. */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true);
    }

    /** players: one or more players. */
    public static EntityArgument m_91470_() {
        return new EntityArgument(false);
    }

    /** getPlayer. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) {
            throw new CommandSyntaxException(NOT_FOUND);
        }
        return found.get(0);
    }

    /** getPlayers: never empty. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) {
            throw new CommandSyntaxException(NOT_FOUND);
        }
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String name = readName(reader);
            if (name.isEmpty()) {
                throw reader.error("Invalid name or UUID");
            }
            // A UUID is read here as a name, so it finds no player; the game also accepts UUIDs.
            return new Selector(null, name, null, null, 1, "arbitrary");
        }
        reader.skip();
        if (!reader.canRead()) {
            throw reader.error("Missing selector type");
        }
        char kind = reader.read();
        if ("aeprs".indexOf(kind) < 0) {
            reader.setCursor(start);
            throw reader.error("Unknown selector type '@" + kind + "'");
        }
        boolean typed = kind != 'e';
        String name = null;
        Double min = null;
        Double max = null;
        int limit = kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
        String sort = kind == 'p' ? "nearest" : kind == 'r' ? "random" : "arbitrary";
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int at = reader.getCursor();
                String key = reader.readUnquotedString();
                reader.expect('=');
                switch (key) {
                    case "type" -> {
                        String type = reader.readUnquotedString() + (reader.canRead() && reader.peek() == ':'
                                ? reader.read() + reader.readUnquotedString() : "");
                        typed = type.equals("player") || type.equals("minecraft:player");
                    }
                    case "name" -> name = reader.readString();
                    case "limit" -> {
                        limit = reader.readInt();
                        if (limit < 1) {
                            throw reader.error("Limit must be at least 1");
                        }
                    }
                    // Any word is taken as a sort, and an unknown one, in any case, leaves the
                    // order as found. The game rejects any sort other than nearest, furthest,
                    // random or arbitrary.
                    case "sort" -> sort = reader.readUnquotedString();
                    case "distance" -> {
                        min = readBound(reader);
                        max = min;
                        if (reader.getRemaining().startsWith("..")) {
                            reader.setCursor(reader.getCursor() + 2);
                            max = readBound(reader);
                        }
                        // A negative bound is not rejected here, while the game reports that a
                        // distance cannot be negative.
                        if (min == null && max == null) {
                            throw reader.error("Expected value or range of values");
                        }
                    }
                    // Options the game accepts, such as x=, tag=, team=, level= or gamemode=, end
                    // here as unknown.
                    default -> {
                        reader.setCursor(at);
                        throw reader.error("Unknown option '" + key + "'");
                    }
                }
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                } else if (!reader.canRead() || reader.peek() != ']') {
                    throw reader.error("Expected end of options");
                }
            }
            reader.expect(']');
        }
        if (!typed) {
            reader.setCursor(start);
            throw reader.error(
                    "Only players may be affected by this command, but the provided selector includes entities");
        }
        if (single && limit > 1) {
            reader.setCursor(start);
            throw reader.error("Only one player is allowed, but the provided selector allows more than one");
        }
        return new Selector(kind, name, min, max, limit, sort);
    }

    /** One end of a range such as {@code 2..5}: a number up to the "..", or null when it is left open. */
    private static Double readBound(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())
                && !reader.getRemaining().startsWith("..")) {
            reader.skip();
        }
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw reader.error("Invalid double '" + number + "'");
        }
    }

    /** A player's name runs until the next space. */
    private static String readName(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(List.of("@p", "@a", "@r", "@s", "@e"));
        if (context.getSource() instanceof CommandSourceStack source) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                candidates.add(player.m_5446_().getString());
            }
        }
        return SharedSuggestionProvider.m_82970_(candidates, builder);
    }

    /**
     * A parsed player selector; {@code kind} is the letter after '@', or null for a plain name.
     * Distances are measured from the source's position, in the source's level.
     */
    public record Selector(Character kind, String name, Double minDistance, Double maxDistance, int limit,
                           String sort) {
        List<ServerPlayer> find(CommandSourceStack source) {
            List<ServerPlayer> found = new ArrayList<>();
            if (kind != null && kind == 's') {
                ServerPlayer self = source.m_230896_();
                if (self != null) {
                    found.add(self);
                }
            } else {
                found.addAll(source.m_81377_().m_6846_().m_11314_());
            }
            Vec3 from = source.m_81371_();
            boolean near = minDistance != null || maxDistance != null || kind != null && kind == 'p';
            // Both plain names and name= are matched exactly against the display name. The game
            // matches name= against the plain name, and looks up a plain name by profile name,
            // ignoring case.
            found.removeIf(p -> name != null && !p.m_5446_().getString().equals(name)
                    || near && p.m_9236_() != source.m_81372_()
                    || minDistance != null && p.m_20182_().m_82554_(from) < minDistance
                    || maxDistance != null && p.m_20182_().m_82554_(from) > maxDistance);
            switch (sort.toLowerCase(Locale.ROOT)) {
                case "nearest" -> found.sort(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(from)));
                case "furthest" -> found.sort(Comparator.comparingDouble(p -> -p.m_20182_().m_82557_(from)));
                case "random" -> Collections.shuffle(found);
                default -> { }
            }
            return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
        }
    }
}
