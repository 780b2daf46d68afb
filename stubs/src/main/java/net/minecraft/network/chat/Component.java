// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: only what MelvaDex calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * A piece of chat text: its own content (a literal or a translation), a style, and siblings appended after it.
 * {@link #getString()} gives the plain text the player reads.
 */
public interface Component {
    /** getStyle */
    Style m_7383_();

    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings: the components appended after this one's own content. */
    List<Component> m_7360_();

    /** The plain text: the content (translated, with its arguments) followed by every sibling's text. */
    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    /** copy: a mutable component with the same content, style and siblings. */
    default MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(m_214077_());
        c.m_7360_().addAll(m_7360_());
        return c.m_6270_(m_7383_());
    }

    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** The readable name FxGallery uses for {@link #m_237113_}. */
    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    /** translatable(key, args): %s / %1$s in the translation are filled from args. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /** empty(): a literal with no text. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** The game's JSON text form of components. */
    final class Serializer {
        private Serializer() {
        }

        /** toJson(component) */
        public static String m_130703_(Component component) {
            return toTree(component).toString();
        }

        /** fromJson(text): null for null or "null" text; throws JsonParseException for text that is no JSON. */
        @Nullable
        public static MutableComponent m_130701_(@Nullable String json) {
            if (json == null) return null;
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : fromTree(e);
        }

        private static JsonObject toTree(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.m_237523_()) with.add(argument(arg));
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.m_214077_().text());
            }
            Style s = c.m_7383_();
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.color != null) o.addProperty("color", s.color.getName());
            if (s.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", s.clickEvent.action().getName());
                click.addProperty("value", s.clickEvent.value());
                o.add("clickEvent", click);
            }
            if (s.hoverEvent != null && s.hoverEvent.value() instanceof Component shown) {
                JsonObject hover = new JsonObject();
                hover.addProperty("action", s.hoverEvent.action().getName());
                hover.add("contents", toTree(shown));
                o.add("hoverEvent", hover);
            }
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.m_7360_()) extra.add(toTree(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        /**
         * Numbers and booleans go out as JSON numbers and booleans, whereas the game writes every
         * argument that is not a component as a string via String.valueOf; either form reads back
         * as the same text.
         */
        private static JsonElement argument(Object arg) {
            if (arg instanceof Component c) return toTree(c);
            if (arg instanceof Number n) return new JsonPrimitive(n);
            if (arg instanceof Boolean b) return new JsonPrimitive(b);
            return new JsonPrimitive(String.valueOf(arg));
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = fromTree(part);
                    if (first == null) first = c;
                    else first.m_7220_(c);
                }
                if (first == null) throw new JsonParseException("Unexpected empty array of components");
                return first;
            }
            if (!e.isJsonObject()) throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = m_237113_(o.get("text").getAsString());
            } else if (o.has("translate")) {
                // A fallback field beside translate is ignored here, while the game keeps it.
                String key = o.get("translate").getAsString();
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    Object[] args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) args[i] = unwrap(fromTree(with.get(i)));
                    c = m_237110_(key, args);
                } else {
                    c = m_237115_(key);
                }
            } else {
                // Only text and translate objects are read; the game also reads score, selector,
                // keybind and nbt components, which throw here.
                throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            c.m_6270_(style(o));
            if (o.has("extra")) {
                for (JsonElement sibling : o.getAsJsonArray("extra")) c.m_7220_(fromTree(sibling));
            }
            return c;
        }

        /** A plain literal argument reads back as its text, as the game does. */
        private static Object unwrap(MutableComponent c) {
            if (c.m_214077_() instanceof LiteralContents l && c.m_7383_().isEmpty() && c.m_7360_().isEmpty()) {
                return l.text();
            }
            return c;
        }

        private static Style style(JsonObject o) {
            // Only named colours survive; a hex colour such as "#FF0000" gives null and is
            // dropped, unlike the game, which parses it into an RGB colour.
            ChatFormatting color = o.has("color") ? ChatFormatting.getByName(o.get("color").getAsString()) : null;
            ClickEvent click = null;
            if (o.has("clickEvent") && o.get("clickEvent").isJsonObject()) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                // Actions other than suggest_command give null here, so their click event is
                // dropped; the game keeps run_command, open_url and the rest.
                ClickEvent.Action action = ClickEvent.Action.getByName(string(ce, "action"));
                if (action != null && ce.has("value")) click = new ClickEvent(action, ce.get("value").getAsString());
            }
            HoverEvent hover = null;
            if (o.has("hoverEvent") && o.get("hoverEvent").isJsonObject()) {
                JsonObject he = o.getAsJsonObject("hoverEvent");
                // Only show_text hovers are kept; the game also reads show_item and show_entity.
                if (HoverEvent.Action.f_130831_.getName().equals(string(he, "action"))) {
                    JsonElement shown = he.has("contents") ? he.get("contents") : he.get("value");
                    if (shown != null) hover = new HoverEvent(HoverEvent.Action.f_130831_, fromTree(shown));
                }
            }
            return new Style(color != null && color.isColor() ? color : null, flag(o, "bold"), flag(o, "italic"),
                    flag(o, "underlined"), flag(o, "strikethrough"), flag(o, "obfuscated"), click, hover);
        }

        @Nullable
        private static Boolean flag(JsonObject o, String key) {
            return o.has(key) ? o.get(key).getAsBoolean() : null;
        }

        @Nullable
        private static String string(JsonObject o, String key) {
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
        }
    }
}
