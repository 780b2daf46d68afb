/*
 * Turns JSON condition blocks from story content into predicates over a Ctx, so parsing happens
 * once and each check is a lambda call. parse dispatches on the JSON shape: null always holds, an
 * array or a multi-key object needs every part to hold, and a bare string tests a flag. Each
 * object key goes to one, which builds the matching check. Keys in QUALIFIERS are read by one as
 * settings of a neighbouring key, never as conditions. Errors from one are reported through the
 * Parse and replaced by NEVER, so a bad entry disables its branch instead of stopping the load.
 */
package com.melvadex.story;

import com.melvadex.world.ModDimensions;
import com.melvadex.world.WorldEvents;
import com.melvadex.world.gen.AtlasHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** A test against a story context, parsed from JSON. */
@FunctionalInterface
public interface Condition {

    /**
     * Every lambda below reads only values captured at parse time and the Ctx passed in.
     */
    boolean test(Ctx c);

    /**
     * ALWAYS stands in for an absent block, NEVER for a key that failed to parse.
     */
    Condition ALWAYS = c -> true;
    Condition NEVER = c -> false;

    // parse & check -------------------------------------------------------------

    /** Parses a condition block. Broken conditions are reported and never hold. */
    static Condition parse(@Nullable JsonElement el, StoryContent.Parse p) {
        if (el == null || el.isJsonNull()) return ALWAYS;
        if (el.isJsonArray()) {
            List<Condition> all = new ArrayList<>();
            // Each element is parsed on its own, so a broken key inside one element only makes the
            // whole array fail; an empty array always holds.
            el.getAsJsonArray().forEach(e -> all.add(parse(e, p)));
            return c -> {
                for (var x : all) if (!x.test(c)) return false;
                return true;
            };
        }
        if (el.isJsonPrimitive()) {
            // A bare string is a flag: "gate_opened", "!old_friend".
            String s = el.getAsString();
            // Example: "!old_friend" holds while flag old_friend is unset; the "!" is stripped
            // once, at parse time.
            if (s.startsWith("!")) {
                String flag = s.substring(1);
                return c -> !c.data.flag(flag);
            }
            return c -> c.data.flag(s);
        }
        JsonObject o = el.getAsJsonObject();
        List<Condition> parts = new ArrayList<>();
        for (var e : o.entrySet()) {
            String key = e.getKey();
            // Qualifiers modify the condition beside them, they aren't
            // conditions in their own right, so skip them here.
            if (QUALIFIERS.contains(key)) continue;
            try {
                // Gson getAs calls on the wrong JSON type throw runtime exceptions, which land in
                // this catch as well.
                parts.add(one(key, e.getValue(), o, p));
            } catch (RuntimeException ex) {
                // Report the problem and keep parsing; the broken condition never holds.
                p.problem("condition \"" + key + "\": " + ex.getMessage());
                parts.add(NEVER);
            }
        }
        // A single part is returned unwrapped; zero parts reach a loop that holds trivially.
        if (parts.size() == 1) return parts.get(0);
        return c -> {
            for (var x : parts) if (!x.test(c)) return false;
            return true;
        };
    }

    /**
     * Accepts one string or an array of strings, so "flag": "a" and "flag": ["a", "b"] both work.
     */
    private static List<String> words(JsonElement v) {
        List<String> out = new ArrayList<>();
        if (v.isJsonArray()) v.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        else out.add(v.getAsString());
        return out;
    }

    private static Condition one(String key, JsonElement v, JsonObject o, StoryContent.Parse p) {
        // Range bounds read by the counting conditions.
        int min = GsonHelper.m_13824_(o, "min", 1);
        int max = GsonHelper.m_13824_(o, "max", Integer.MAX_VALUE);
        return switch (key) {
            case "flag" -> {
                // Every named flag has to be set, not just one of them.
                List<String> flags = words(v);
                yield c -> {
                    for (String f : flags) if (!c.data.flag(f)) return false;
                    return true;
                };
            }

            // Example: "met": "ash" tests the flag met_ash.
            case "met" -> { String m = "met_" + v.getAsString(); yield c -> c.data.flag(m); }

            // True when the inner condition does not hold.
            case "not" -> { Condition n = parse(v, p); yield c -> !n.test(c); }

            // The value is parsed as a nested block, so every part of it must hold.
            case "all" -> parse(v, p);
            case "any" -> {
                List<Condition> any = new ArrayList<>();
                // An empty array never holds, since the loop finds no part that holds.
                v.getAsJsonArray().forEach(x -> any.add(parse(x, p)));
                yield c -> {
                    for (var n : any) if (n.test(c)) return true;
                    return false;
                };
            }

            case "quest" -> {
                String id = v.getAsString();
                p.quest(id);
                // Only the first present of is, at_least and before is used, in that order; the
                // others are ignored.
                if (o.has("is")) {
                    List<StoryData.QuestState> states = new ArrayList<>();
                    for (String s : words(o.get("is"))) states.add(state(s));
                    yield c -> states.contains(c.data.quest(id));
                }
                if (o.has("at_least")) {
                    StoryData.QuestState s = state(o.get("at_least").getAsString());
                    // For the same state, at_least and before are complements: exactly one of them
                    // holds.
                    yield c -> c.data.quest(id).atLeast(s);
                }
                // True while the quest has not yet reached the named state.
                if (o.has("before")) {
                    StoryData.QuestState s = state(o.get("before").getAsString());
                    yield c -> !c.data.quest(id).atLeast(s);
                }
                throw new IllegalArgumentException(
                    "a quest condition needs \"is\", \"at_least\" or \"before\"");
            }

            case "deed" -> {
                String id = v.getAsString();
                p.deed(id);
                yield c -> c.data.deed(id);
            }
            case "deeds" -> {
                int n = v.getAsInt();
                yield c -> c.data.deeds().size() >= n;
            }

            case "advancement" -> {
                ResourceLocation id = ResourceLocation.m_135820_(v.getAsString());
                // Only the id format is checked here; the advancement is looked up on each test,
                // and an unknown one makes the condition false.
                if (id == null) throw new IllegalArgumentException("not an id: " + v);
                yield c -> {
                    var a = c.player.f_8924_.m_129889_().m_136041_(id);
                    return a != null && c.player.m_8960_().m_135996_(a).m_8193_();
                };
            }

            case "item" -> {
                Item item = item(v.getAsString());
                int count = GsonHelper.m_13824_(o, "count", 1);
                yield c -> Story.count(c.player, item) >= count;
            }

            case "time" -> {
                // One of day, night, dawn or dusk.
                String t = v.getAsString().toLowerCase(Locale.ROOT);
                // Checked at parse time, since any other word could never equal what timeOfDay
                // returns.
                if (!Set.of("day", "night", "dawn", "dusk").contains(t)) {
                    throw new IllegalArgumentException(
                        "unknown time \"" + t + "\" (day, night, dawn, dusk)");
                }
                yield c -> timeOfDay(c.level()).equals(t);
            }

            case "sky" -> {
                // The current sky event in Aurelia; "none" and "any" match
                // its absence or presence.
                String s = v.getAsString();
                if (!Set.of("any", "none", "blood_moon", "aurora", "starfall", "ember_rain").contains(s)) {
                    throw new IllegalArgumentException("unknown sky event \"" + s + "\"");
                }
                yield c -> {
                    // Outside Aurelia, or when that level is not loaded, now is empty, so "none"
                    // holds and "any" and every named event fail.
                    ServerLevel aurelia = c.player.f_8924_.m_129880_(ModDimensions.AURELIA);
                    String now = aurelia != null && c.level() == aurelia
                        ? WorldEvents.current(aurelia) : "";
                    boolean none = now == null || now.isEmpty();
                    return s.equals("none") ? none : s.equals("any") ? !none : s.equals(now);
                };
            }

            case "weather" -> {
                String w = v.getAsString();
                yield switch (w) {
                    case "rain" -> c -> c.level().m_46471_();
                    case "thunder" -> c -> c.level().m_46470_();
                    // "clear" is exactly the negation of the "rain" check and does not consult the
                    // thunder check.
                    case "clear" -> c -> !c.level().m_46471_();
                    default -> throw new IllegalArgumentException(
                        "unknown weather \"" + w + "\" (rain, thunder, clear)");
                };
            }

            case "zone" -> {
                List<String> zones = words(v);
                yield c -> c.level().m_46472_() == ModDimensions.AURELIA
                    && zones.contains(AtlasHolder.get().biome(
                        c.anchor.m_123341_(), c.anchor.m_123343_()).id);
            }

            case "at" -> {
                List<String> places = words(v);
                yield c -> places.contains(c.place);
            }

            // How often this NPC's node has been counted, within min..max.
            case "visits" -> {
                String node = v.getAsString();
                yield c -> {
                    // The counter key joins the current NPC and node, so the same node name under
                    // two NPCs is counted separately.
                    int n = c.data.count("n:" + c.npc + ":" + node);
                    return n >= min && n <= max;
                };
            }
            case "talks" -> {
                // The value itself is the lower bound, so min is never read here and only max
                // applies: "talks": 3 with max 5 holds for counts 3 to 5.
                int least = v.getAsInt();
                // Optional "npc" names someone other than the current speaker.
                String who = GsonHelper.m_13851_(o, "npc", "");
                yield c -> {
                    int n = c.data.count("talks:" + (who.isEmpty() ? c.npc : who));
                    return n >= least && n <= max;
                };
            }
            case "trust" -> {
                int least = v.getAsInt();
                String who = GsonHelper.m_13851_(o, "npc", "");
                yield c -> {
                    int n = c.data.trust(who.isEmpty() ? c.npc : who);
                    return n >= least && n <= max;
                };
            }

            case "since_talk" -> {
                long ticks = v.getAsLong();
                // Holds once at least ticks have passed since the stamp for the current NPC.
                yield c -> c.now() - c.data.stamp("talk:" + c.npc) >= ticks;
            }
            case "stamp" -> {
                // True if never stamped, or stamped at least "older" ago.
                String name = v.getAsString();
                // Example: older 100, stamped at tick 900, now 1000: 1000 - 900 = 100, so it
                // holds; at tick 999 it does not.
                long older = GsonHelper.m_13828_(o, "older", 0L);
                yield c -> !c.data.stamped(name)
                    || c.now() - c.data.stamp(name) >= older;
            }
            case "here" -> {
                String name = v.getAsString();
                // The flag checked is whatever c.here returns for name, not name itself.
                yield c -> c.data.flag(c.here(name));
            }
            case "found" -> {
                // Every named kind has to have been found.
                List<String> kinds = words(v);
                yield c -> {
                    for (String k : kinds) if (!c.data.foundKind(k)) return false;
                    return true;
                };
            }
            case "found_kinds" -> {
                // How many kinds have been found, at least.
                int n = v.getAsInt();
                yield c -> c.data.foundKinds() >= n;
            }

            case "counter" -> {
                String name = v.getAsString();
                yield c -> {
                    int n = c.data.count(name);
                    // Inclusive range: with min 2 and max 4 it holds for counts 2, 3 and 4.
                    return n >= min && n <= max;
                };
            }

            // A deterministic roll, hashed from the context's dice and a salt,
            // so asking again gives the same answer.
            case "chance" -> {
                float chance = v.getAsFloat();
                long salt = GsonHelper.m_13851_(o, "salt",
                    // The default salt counts up, so two rolls in the same place differ.
                    p.where + "#" + p.dice++).hashCode();
                yield c -> {
                    // Multiplication binds first, so salt is scaled before the XOR with c.dice.
                    long h = (c.dice ^ salt * -7046029254386353131L) * -4658895280553007687L;
                    h ^= h >>> 31;
                    // Takes 20 bits over 2^20 for a fraction in [0, 1): chance 0.25 holds when
                    // those bits are below 262144, chance 0 never holds and chance 1 always does.
                    return ((h >>> 11) & 0xFFFFF) / (float) (1 << 20) < chance;
                };
            }

            case "hurt" -> {
                float share = v.getAsFloat();
                // Example: with share 0.5 and m_21233_ of 20, it holds while m_21223_ is below 10.
                yield c -> c.player.m_21223_() < c.player.m_21233_() * share;
            }

            case "var" -> {
                String name = v.getAsString();
                // Checks only that the variable exists in c.vars, not its value.
                yield c -> c.vars.containsKey(name);
            }

            // parse catches this and prefixes the key to the message.
            default -> throw new IllegalArgumentException("unknown condition");
        };
    }

    static StoryData.QuestState state(String name) {
        StoryData.QuestState s = StoryData.QuestState.of(name);
        if (s == null) throw new IllegalArgumentException("unknown quest state \"" + name + "\"");
        return s;
    }

    static Item item(String id) {
        // Ids without a colon get the melvadex namespace: "lantern" becomes "melvadex:lantern".
        ResourceLocation rl = ResourceLocation.m_135820_(id.contains(":") ? id : "melvadex:" + id);
        Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        if (item == null || item == Items.f_41852_) {
            throw new IllegalArgumentException("no such item: " + id);
        }
        return item;
    }

    /** Buckets the level's day time into day, dusk, night and dawn. */
    static String timeOfDay(net.minecraft.server.level.ServerLevel level) {
        // floorMod keeps the tick in 0..23999 even for negative or multi-day values: 24500 becomes
        // 500 (day), and 12000 falls in dusk.
        long t = Math.floorMod(level.m_46468_(), 24000L);
        if (t < 11500) return "day";
        if (t < 13500) return "dusk";
        if (t < 22500) return "night";
        return "dawn";
    }

    static boolean is(ItemStack stack, Item item) {
        // m_41619_ is tested first, so a stack reporting it never matches, whatever m_150930_
        // would say.
        return !stack.m_41619_() && stack.m_150930_(item);
    }

    /** Condition words that qualify one rather than stand alone. */
    Set<String> QUALIFIERS = Set.of("is", "at_least", "before", "min", "max", "npc", "older", "count", "salt");
}
