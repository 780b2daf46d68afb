/*
 * Turns story JSON into Action closures that run later against a Ctx. parse flattens arrays in
 * order; in an object, every key that is not a qualifier goes through one(), which reads any
 * qualifiers from the same object. All JSON reading, id lookups and argument checks happen once,
 * at load. A failure is reported through StoryContent.Parse and drops only that key. The closures
 * then act on the player, the NPC entity, the level and c.data, where flags, counters, stamps and
 * trust live. The "once" qualifier turns a flag in c.data into a per-player guard.
 */
package com.melvadex.story;

import com.melvadex.player.PlayerDataEvents;
import com.melvadex.util.ModAdvancements;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A story effect, run when its moment comes; each is one direct call on the Ctx. One grammar:
 * { "give": "minecraft:bread", "count": 2, "once": "fed" } — keys are the action,
 * qualifiers ride alongside. An array runs in order.
 */
@FunctionalInterface
public interface Action {
    /**
     * A single abstract method lets every lambda built in one() serve as an Action.
     */
    void run(Ctx ctx);

    /** Keys that qualify another action instead of standing alone. */
    Set<String> QUALIFIERS = Set.of(
            "add",    // counter
            "count",  // give/take
            "once",   // give/loot/xp/trust: fire once per player
            "do",     // quest step
            "seconds", "level",  // effect
            "volume", "pitch",   // sound
            "wick", "value",     // guide/var
            "npc"                // trust: an NPC other than the speaker
    );

    /**
     * Null or JSON null yields an empty list. Arrays recurse, so
     * [{"give":"minecraft:bread","count":2},{"xp":5}] gives two actions: give first, then xp.
     */
    static List<Action> parse(@Nullable JsonElement el, StoryContent.Parse p) {
        List<Action> out = new ArrayList<>();
        if (el == null || el.isJsonNull()) return out;
        if (el.isJsonArray()) {
            el.getAsJsonArray().forEach(e -> out.addAll(parse(e, p)));
            return out;
        }
        JsonObject obj = el.getAsJsonObject();
        // Gson keeps object keys in insertion order, so several action keys in one object run in
        // file order.
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            // Qualifiers never become actions themselves, so an object holding only {"count": 2}
            // produces nothing.
            if (QUALIFIERS.contains(e.getKey())) continue;
            try {
                out.add(one(e.getKey(), e.getValue(), obj, p));
            } catch (RuntimeException ex) {
                p.problem("action \"%s\": %s".formatted(e.getKey(), ex.getMessage()));
            }
        }
        return out;
    }

    /**
     * Accepts one string or an array of strings: "a" gives [a], and ["a","b"] gives [a, b].
     */
    private static List<String> words(JsonElement arg) {
        List<String> out = new ArrayList<>();
        if (arg.isJsonArray()) arg.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        else out.add(arg.getAsString());
        return out;
    }

    private static Action one(String key, JsonElement arg, JsonObject obj, StoryContent.Parse p) {
        // This is read for every key, but only give, loot, xp and trust consult it. When "once" is
        // absent the result is empty and their guard is skipped.
        String once = GsonHelper.m_13851_(obj, "once", "");

        switch (key) {
            case "set_flag" -> {
                List<String> flags = words(arg);
                return c -> {
                    for (String f : flags) {
                        // Flags that are already set are skipped, so Story.named runs only the
                        // first time each flag is set.
                        if (c.data.flag(f)) continue;
                        c.data.setFlag(f);
                        Story.named(c, f);
                    }
                };
            }

            case "clear_flag" -> {
                List<String> flags = words(arg);
                return c -> flags.forEach(c.data::clearFlag);
            }

            case "counter" -> {
                String name = arg.getAsString();
                // "add" falls back to 1 and may be negative: a count of 3 with "add": -1 becomes
                // 2.
                int add = GsonHelper.m_13824_(obj, "add", 1);
                return c -> c.data.setCount(name, c.data.count(name) + add);
            }

            case "stamp" -> {
                String name = arg.getAsString();
                return c -> c.data.setStamp(name, c.now());
            }

            case "here" -> {
                String name = arg.getAsString();
                return c -> c.data.setFlag(c.here(name));
            }

            case "give" -> {
                Item item = Condition.item(arg.getAsString());
                int count = GsonHelper.m_13824_(obj, "count", 1);
                return c -> {
                    // The flag is checked and then set before the item is handed over, so a second
                    // run returns early. It shares its namespace with set_flag flags.
                    if (!once.isEmpty()) {
                        if (c.data.flag(once)) return;
                        c.data.setFlag(once);
                    }
                    Story.hand(c.player, new ItemStack(item, count));
                };
            }

            case "take" -> {
                Item item = Condition.item(arg.getAsString());
                int count = GsonHelper.m_13824_(obj, "count", 1);
                return c -> Story.take(c.player, item, count);
            }

            case "loot" -> {
                // A null result means the string is not a valid id, and it is rejected at load.
                ResourceLocation table = ResourceLocation.m_135820_(arg.getAsString());
                if (table == null) throw new IllegalArgumentException("not an id: " + arg);
                return c -> {
                    if (!once.isEmpty()) {
                        if (c.data.flag(once)) return;
                        c.data.setFlag(once);
                    }
                    Story.loot(c.player, table);
                };
            }

            // A quest lifecycle step, chosen by the "do" qualifier.
            case "quest" -> {
                String id = arg.getAsString();
                p.quest(id);
                // "do" has no fallback here, so a quest action without it fails at load. The step
                // is chosen now, which also rejects unknown steps at load.
                String what = GsonHelper.m_13906_(obj, "do");
                return switch (what) {
                    case "offer" -> c -> Quests.offer(c.player, id);
                    case "accept" -> c -> Quests.accept(c.player, id);
                    case "complete" -> c -> Quests.complete(c.player, id);
                    case "reward" -> c -> Quests.reward(c.player, id);
                    case "check" -> c -> Quests.check(c.player);
                    default -> throw new IllegalArgumentException("unknown quest step \"" + what
                            + "\" (offer, accept, complete, reward, check)");
                };
            }

            case "trust" -> {
                int amount = arg.getAsInt();
                String who = GsonHelper.m_13851_(obj, "npc", "");
                // The speaking NPC, unless "npc" names another.
                return c -> {
                    // The once flag is keyed per NPC: npc "smith" with once "gift" becomes
                    // "t:smith:gift", so the same once name guards each NPC separately.
                    String npc = who.isEmpty() ? c.npc : who;
                    if (!once.isEmpty()) {
                        String flag = "t:" + npc + ":" + once;
                        if (c.data.flag(flag)) return;
                        c.data.setFlag(flag);
                    }
                    c.data.addTrust(npc, amount);
                };
            }

            case "anim" -> {
                String name = arg.getAsString();
                // With no entity in the context, the gesture is silently skipped.
                return c -> { if (c.entity != null) c.entity.gesture(name); };
            }

            case "sound" -> {
                // A name without a colon gets the mod's namespace: "bell" becomes "melvadex:bell".
                ResourceLocation id = ResourceLocation.m_135820_(
                        arg.getAsString().contains(":") ? arg.getAsString() : "melvadex:" + arg.getAsString());
                SoundEvent sound = id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
                if (sound == null) throw new IllegalArgumentException("no such sound: " + arg);
                float volume = GsonHelper.m_13820_(obj, "volume", 1f);
                float pitch = GsonHelper.m_13820_(obj, "pitch", 1f);
                return c -> {
                    // With an entity, the sound plays from the entity with the middle coordinate
                    // raised by 1.2; otherwise it plays at the player's values unchanged.
                    if (c.entity != null)
                        c.level().m_6263_(null, c.entity.m_20185_(), c.entity.m_20186_() + 1.2, c.entity.m_20189_(),
                                sound, SoundSource.NEUTRAL, volume, pitch);
                    else
                        c.level().m_6263_(null, c.player.m_20185_(), c.player.m_20186_(), c.player.m_20189_(),
                                sound, SoundSource.NEUTRAL, volume, pitch);
                };
            }

            case "heal" -> {
                // A number heals by it; anything else heals fully.
                float amount = arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isNumber()
                        ? arg.getAsFloat() : Float.MAX_VALUE;
                // The amount is clamped by Math.min against c.player.m_21233_(), so the
                // non-numeric case passes that value, not Float.MAX_VALUE.
                return c -> c.player.m_5634_(Math.min(amount, c.player.m_21233_()));
            }

            case "feed" -> {
                // The values 20 and 0.6f are fixed; the JSON argument is ignored.
                return c -> c.player.m_36324_().m_38707_(20, 0.6f);
            }

            case "flasks" -> {
                return c -> PlayerDataEvents.get(c.player).refillFlasks();
            }

            case "effect" -> {
                ResourceLocation id = ResourceLocation.m_135820_(arg.getAsString());
                MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
                if (effect == null) throw new IllegalArgumentException("no such effect: " + arg);
                // Seconds become ticks at 20 per second: the fallback of 30 gives 600 ticks.
                // "level" falls back to 0.
                int ticks = GsonHelper.m_13824_(obj, "seconds", 30) * 20;
                int level = GsonHelper.m_13824_(obj, "level", 0);
                return c -> c.player.m_7292_(new MobEffectInstance(effect, ticks, level, true, false, true));
            }

            case "xp" -> {
                int amount = arg.getAsInt();
                return c -> {
                    if (!once.isEmpty()) {
                        if (c.data.flag(once)) return;
                        c.data.setFlag(once);
                    }
                    // The xp amount passes through unchanged. Like give and loot, it sits behind
                    // the once guard.
                    ExperienceOrb.m_147082_(c.level(), c.player.m_20182_(), amount);
                };
            }

            case "advance" -> {
                String id = arg.getAsString();
                return c -> ModAdvancements.award(c.player, id);
            }

            case "guide" -> {
                String to = arg.getAsString();
                // "wick" falls back to true when absent.
                boolean wick = GsonHelper.m_13855_(obj, "wick", true);
                return c -> Guide.name(c, to, wick);
            }

            case "var" -> {
                String name = arg.getAsString();
                String value = GsonHelper.m_13851_(obj, "value", "");
                // An empty "value", including an absent one, stores one kind of component; any
                // other value is passed to m_237115_.
                return c -> c.vars.put(name, value.isEmpty()
                        ? Component.m_237119_()
                        : Component.m_237115_(value));
            }

            case "vfx" -> {
                String name = arg.getAsString();
                // VFX names are checked at load, and the message lists the known set.
                if (!Story.VFX.contains(name))
                    throw new IllegalArgumentException("unknown effect \"" + name + "\" " + Story.VFX);
                return c -> Story.vfx(c, name);
            }

            // An unrecognised key throws here and is reported by parse as action "<key>": unknown
            // action.
            default -> throw new IllegalArgumentException("unknown action");
        }
    }
}
