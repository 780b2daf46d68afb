package com.melvadex.story;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/** The story data of Aurelia: people, dialogues, quests, deeds and residents, read from datapack
 *  JSON on every reload, built on the first read after it, and checked as a whole — every id a file
 *  names is chased down, and every missing one is logged with the file that named it. */
public final class StoryContent {

    private StoryContent() {}

    private static final Logger LOG = LogUtils.getLogger();
    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().create();

    /** The two way targets that are no node: end the conversation, or go to the dialogue's hub. */
    public static final String END = "@end";
    public static final String HUB = "@hub";

    /** A choice's look: plain, quest, leave or service. */
    public static final int STYLE_PLAIN = 0, STYLE_QUEST = 1, STYLE_LEAVE = 2, STYLE_SERVICE = 3;

    // ---- the parsed data ---------------------------------------------------------------------

    /** Who speaks, and how they are — read from one {@code npcs/} file.
     *  {@code moods} are the names a line may ask for; {@link #mood} gives a mood's index, or 0. */
    public record NpcDef(String id, String name, String alias, String nameFlag, String title,
                         String dialogue, @Nullable ResourceLocation blip, float blipPitch,
                         List<String> moods, float width, float height, int style,
                         List<String> fidgets, List<String> gestures,
                         float stroll, float walk, @Nullable ResourceLocation hum,
                         List<Bark> barks, Condition present, String rest) {

        /**
         * An unknown name gives index 0. With moods [neutral, happy], "happy" gives 1, and "angry"
         * gives max(0, -1) = 0.
         */
        public int mood(String name) { return Math.max(0, moods.indexOf(name)); }

        /** The name to show — {@code alias} until the {@code nameFlag} story flag is set, then
         *  {@code name}. */
        public String shownName(StoryData data) {
            // If alias or nameFlag is empty, the name is always shown.
            return alias.isEmpty() || nameFlag.isEmpty() || data.flag(nameFlag) ? name : alias;
        }
    }

    /** An unprompted line said at a moment ({@code on}: near, hurt, farewell, appear) when its
     *  condition ({@code if}) holds. */
    public record Bark(String id, String on, Condition when, String text, int cooldown, boolean once, String anim) {}

    /** One line: its words by key, the mood it wears, the animation it plays, its format args and
     *  its actions. */
    public record Line(String text, String mood, String anim, List<String> args, List<Action> actions) {}

    /** Alternative lines for a node, held by a condition. */
    public record Variant(String id, Condition when, boolean once, List<Line> lines) {}

    /** One guarded way to a node, or to {@link #END} or {@link #HUB}. */
    public record Way(Condition when, String to) {}

    /** One answer offered. */
    public record Choice(String id, String text, Condition when, List<Way> go,
                         boolean once, List<Action> actions, int style) {}

    /** One node of a conversation: its lines and variants, the actions run on entering it
     *  ({@code enter}) and after it ({@code after}), its choices and its {@code next} ways. */
    public record Node(String id, List<Line> lines, List<Variant> variants,
                       List<Action> enter, List<Action> after,
                       List<Choice> choices, List<Way> next) {}

    /** One conversation — one file; its {@code npc} defaults to the file's id. It begins at its
     *  {@code entry} ways, and {@code hub} is where {@link #HUB} leads. */
    public record DialogueDef(String id, String npc, List<Way> entry, String hub,
                              Map<String, Node> nodes) {}

    /** What a step asks. {@code type} must be one of {@code Quests#OBJECTIVES}; a {@code defeat}
     *  step's target names a deed. */
    public record Objective(String type, String target, int count) {}

    /** One step of a quest: what it asks, its text and hint (both lang keys), and {@code locate},
     *  which may be empty. */
    public record Step(String id, Objective objective, String text, String hint, String locate) {}

    /** One thing paid for a quest: an item, XP, and/or a flag. */
    public record Reward(@Nullable ResourceLocation item, int count, int xp, String flag) {}

    /** A quest: who gives it, its name and summary keys, its texts by state, its steps and
     *  rewards, and its place in the list. */
    public record QuestDef(String id, String giver, String name, String summary,
                           Map<String, String> texts, List<Step> steps,
                           List<Reward> rewards, int order) {}

    /** A deed: the creature or advancement it is about, a player flag, its name and epitaph keys,
     *  its kind, its place in the list, its colour and its place. */
    public record DeedDef(String id, @Nullable ResourceLocation entity, @Nullable ResourceLocation advancement,
                          String playerFlag, String name, String epitaph, String kind,
                          int order, int colour, String place) {}

    /** Who is seated where, and when. An empty {@code npc} is an empty chair; {@code order} sorts
     *  the seats. */
    public record ResidentDef(String seat, String npc, Condition when, String place, int order) {}

    // ---- the watched folders -----------------------------------------------------------------

    /** Raw JSON, by id, as the last reload found it. */
    private static final Map<String, com.google.gson.JsonElement> RAW_NPCS = new java.util.HashMap<>();
    private static final Map<String, com.google.gson.JsonElement> RAW_DIALOGUES = new java.util.HashMap<>();
    private static final Map<String, com.google.gson.JsonElement> RAW_QUESTS = new java.util.HashMap<>();
    private static final Map<String, com.google.gson.JsonElement> RAW_DEEDS = new java.util.HashMap<>();
    private static final Map<String, com.google.gson.JsonElement> RAW_RESIDENTS = new java.util.HashMap<>();

    /** Rebuild on the next read. Set by a reload; cleared once the rebuild has run. */
    private static volatile boolean dirty = true;

    private static Map<String, NpcDef> npcs = Map.of();
    private static Map<String, DialogueDef> dialogues = Map.of();
    private static Map<String, QuestDef> quests = Map.of();
    private static Map<String, DeedDef> deeds = Map.of();
    private static Map<String, ResidentDef> residents = Map.of();
    private static List<String> problems = List.of();

    @Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Hooks {
        private Hooks() {}
        @SubscribeEvent
        public static void onReload(AddReloadListenerEvent event) {
            event.addListener(new Folder("aurelia/npcs", RAW_NPCS));
            event.addListener(new Folder("aurelia/dialogues", RAW_DIALOGUES));
            event.addListener(new Folder("aurelia/quests", RAW_QUESTS));
            event.addListener(new Folder("aurelia/deeds", RAW_DEEDS));
            event.addListener(new Folder("aurelia/residents", RAW_RESIDENTS));
        }
    }

    private static final class Folder extends SimpleJsonResourceReloadListener {
        private final Map<String, com.google.gson.JsonElement> into;
        Folder(String directory, Map<String, com.google.gson.JsonElement> into) {
            super(GSON, directory);
            this.into = into;
        }
        @Override
        protected void apply(Map<ResourceLocation, com.google.gson.JsonElement> found,
                             ResourceManager manager, ProfilerFiller profiler) {
            // Folder.apply takes this same lock, which the static synchronized build also holds,
            // so a rebuild never sees a folder half refilled. Each folder sets dirty on its own,
            // so if a read builds between two folders' applies, the next apply marks it dirty
            // again and the following read rebuilds with both.
            synchronized (StoryContent.class) {
                // Cleared first so that a file gone from every pack is dropped rather than kept
                // from the last reload.
                into.clear();
                found.forEach((id, json) -> into.put(id.m_135815_(), json));
                dirty = true;
            }
        }
    }

    // ---- the reader --------------------------------------------------------------------------

    /** Everything one read learns: its problems, and every quest, deed and language key named,
     *  with the file that named it first. */
    public static final class Parse {

        final List<String> problems = new ArrayList<>();
        final Set<String> questsNamed = new HashSet<>();
        final Set<String> deedsNamed = new HashSet<>();
        final Set<String> keys = new HashSet<>();
        final Map<String, String> namedAt = new HashMap<>();

        /** The file being read right now, as the problem names it. */
        public String where = "";

        public int dice;

        /**
         * Every problem is prefixed with where, so readers narrow where before reading a part.
         */
        public void problem(String what) { problems.add(where + ": " + what); }

        /**
         * Only the first file to name an id is remembered; later files naming it are not.
         */
        public void quest(String id) {
            if (questsNamed.add(id)) namedAt.put("quest:" + id, where);
        }
        public void deed(String id) {
            if (deedsNamed.add(id)) namedAt.put("deed:" + id, where);
        }

        /** Remember a language key; the reader checks it against the language file once every
         *  file has been read. */
        public String key(String key) {
            // Empty keys are ignored. The key is returned so the call can wrap a read inline.
            if (!key.isEmpty() && keys.add(key)) namedAt.put("key:" + key, where);
            return key;
        }
    }

    private interface Reader { void read(String id, JsonObject json); }

    /**
     * Runs at most once per reload. Every public reader calls it first, so the data is built
     * lazily on the first read after a reload.
     */
    private static synchronized void build() {
        // Once built, later reads pay only for taking the lock.
        if (!dirty) return;
        Parse p = new Parse();
        Map<String, NpcDef> n = new TreeMap<>();
        Map<String, DialogueDef> d = new TreeMap<>();
        Map<String, QuestDef> q = new TreeMap<>();
        Map<String, DeedDef> dd = new TreeMap<>();
        Map<String, ResidentDef> r = new TreeMap<>();
        // The folder order only decides the order of the problems. The cross-checks wait until all
        // five folders are read, so a file may name ids from any folder.
        each(RAW_DEEDS, "deeds", p, (id, json) -> dd.put(id, deed(id, json, p)));
        each(RAW_QUESTS, "quests", p, (id, json) -> q.put(id, quest(id, json, p)));
        each(RAW_NPCS, "npcs", p, (id, json) -> n.put(id, npc(id, json, p)));
        each(RAW_DIALOGUES, "dialogues", p, (id, json) -> d.put(id, dialogue(id, json, p)));
        each(RAW_RESIDENTS, "residents", p, (id, json) -> r.put(id, resident(id, json, p)));

        // ---- the cross-checks, once every file is read ------------------------------------------
        p.where = "story";
        // The namedAt entry is always present here, because Parse adds the id and puts its file
        // together.
        for (String qid : p.questsNamed) {
            if (!q.containsKey(qid)) p.problems.add(p.namedAt.get("quest:" + qid) + ": no quest \"" + qid + "\"");
        }
        for (String did : p.deedsNamed) {
            if (!dd.containsKey(did)) p.problems.add(p.namedAt.get("deed:" + did) + ": no deed \"" + did + "\"");
        }
        // A giver who isn't anybody is a quest nobody can ever be offered.
        for (QuestDef quest : q.values()) {
            // The giver is matched against npc file ids.
            if (!n.containsKey(quest.giver()))
                p.problems.add("quests/" + quest.id() + ": its giver \"" + quest.giver() + "\" is nobody");
        }
        for (NpcDef npc : n.values()) {
            // Moods are checked through the npc's dialogue field, not the dialogue's npc. A
            // dialogue no npc points at gets no mood check, and one shared by two npcs is checked
            // against each.
            DialogueDef talk = d.get(npc.dialogue());
            if (talk == null) {
                p.problems.add("npcs/" + npc.id() + ": no dialogue \"" + npc.dialogue() + "\"");
                continue;
            }
            for (Node node : talk.nodes().values()) {
                List<Line> all = new ArrayList<>(node.lines());
                node.variants().forEach(v -> all.addAll(v.lines()));
                // A mood the speaker lacks would fall back to its first one.
                for (Line line : all) if (!line.mood().isEmpty() && !npc.moods().contains(line.mood()))
                    p.problems.add("dialogues/" + talk.id() + "/" + node.id() + ": " + npc.id()
                            + " has no mood \"" + line.mood() + "\" " + npc.moods());
            }
        }
        for (ResidentDef seat : r.values())
            if (!seat.npc().isEmpty() && !n.containsKey(seat.npc()))
                p.problems.add("residents/" + seat.seat() + ": \"" + seat.npc() + "\" is nobody");

        // Every language key named must exist in the language file.
        net.minecraft.locale.Language language = net.minecraft.locale.Language.m_128107_();
        // Only non-empty keys are here, because Parse.key skips empty ones, so optional texts left
        // blank are never checked.
        for (String key : p.keys)
            if (!language.m_6722_(key))
                p.problems.add(p.namedAt.get("key:" + key) + ": the language file has no \"" + key + "\"");

        // The new maps replace the old only after every check, so problems always describes the
        // data published with it. dirty is cleared last.
        npcs = n; dialogues = d; quests = q; deeds = dd; residents = r; problems = List.copyOf(p.problems);
        dirty = false;
        // A clean read logs one summary line. Otherwise each problem gets its own error line and
        // no summary is logged.
        if (problems.isEmpty()) LOG.info("Story data read: {} people, {} dialogues ({} nodes), {} quests, {} deeds, {} seats",
                n.size(), d.size(), d.values().stream().mapToInt(x -> x.nodes().size()).sum(),
                q.size(), dd.size(), r.size());
        else {
            LOG.error("Story data read with {} problem(s):", problems.size());
            problems.forEach(line -> LOG.error("  {}", line));
        }
    }

    private static void each(Map<String, com.google.gson.JsonElement> raw, String folder, Parse p, Reader reader) {
        List<String> ids = new ArrayList<>(raw.keySet());
        // Sorted so the reading order, and with it the problem list, does not depend on HashMap
        // order.
        ids.sort(Comparator.naturalOrder());
        for (String id : ids) {
            p.where = folder + "/" + id;
            // A failing file, including JSON that is not an object, becomes one problem and is
            // left out. Every file that named it then also reports it missing. A message-less
            // exception shows as "(null)".
            try {
                reader.read(id, raw.get(id).getAsJsonObject());
            } catch (RuntimeException e) {
                p.problem("could not be read (" + e.getMessage() + ")");
            }
        }
    }

    // ---- the field readers -------------------------------------------------------------------

    private static List<String> words(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (!o.has(key)) return out;
        var v = o.get(key);
        // A single value becomes a one-element list. Anything that can't be read as a string
        // throws, and the enclosing catch reports the file.
        if (v.isJsonArray()) v.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        else out.add(v.getAsString());
        return out;
    }

    @Nullable
    private static ResourceLocation id(JsonObject o, String key) {
        if (!o.has(key)) return null;
        String s = o.get(key).getAsString();
        // A bare id is put in the melvadex namespace: "lantern" becomes "melvadex:lantern".
        ResourceLocation id = ResourceLocation.m_135820_(s.contains(":") ? s : "melvadex:" + s);
        // A null result becomes an exception, so the file, or node, is reported as unreadable.
        if (id == null) throw new IllegalArgumentException("\"" + key + "\" is not an id: " + s);
        return id;
    }

    private static DeedDef deed(String id, JsonObject o, Parse p) {
        ResourceLocation entity = id(o, "entity");
        // A missing creature is reported, but the deed still loads with that id.
        if (entity != null && !ForgeRegistries.ENTITY_TYPES.containsKey(entity))
            p.problem("no creature \"" + entity + "\"");
        String colour = GsonHelper.m_13851_(o, "colour", "#E0B03A");
        return new DeedDef(id, entity, id(o, "advancement"), GsonHelper.m_13851_(o, "player_flag", ""),
                p.key(GsonHelper.m_13906_(o, "name")), p.key(GsonHelper.m_13851_(o, "epitaph", "")),
                GsonHelper.m_13851_(o, "kind", "mini"),
                GsonHelper.m_13824_(o, "order", 0),
                Integer.parseInt(colour.replace("#", ""), 16),
                GsonHelper.m_13851_(o, "place", ""));
    }

    private static QuestDef quest(String id, JsonObject o, Parse p) {
        Map<String, String> texts = new HashMap<>();
        if (o.has("texts")) for (var e : o.getAsJsonObject("texts").entrySet()) {
            Condition.state(e.getKey());
            texts.put(e.getKey(), p.key(e.getValue().getAsString()));
        }
        List<Step> steps = new ArrayList<>();
        for (var e : GsonHelper.m_13933_(o, "steps")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject ob = GsonHelper.m_13930_(s, "objective");
            String type = GsonHelper.m_13906_(ob, "type");
            // The step is still kept, so the rest of the quest is checked.
            if (!Quests.OBJECTIVES.containsKey(type))
                p.problem("unknown objective type \"" + type + "\" " + Quests.OBJECTIVES.keySet());
            // A step may name its deed under "deed" instead of "target".
            String target = GsonHelper.m_13851_(ob, "target", GsonHelper.m_13851_(ob, "deed", ""));
            // Only defeat steps record their target for the deed cross-check.
            if (type.equals("defeat")) p.deed(target);
            // The index counts steps already added, so unnamed steps get "step0", "step1", and so
            // on. Barks, variants and choices follow the same pattern with "b", "v" and "c".
            steps.add(new Step(GsonHelper.m_13851_(s, "id", "step" + steps.size()),
                    new Objective(type, target, GsonHelper.m_13824_(ob, "count", 1)),
                    p.key(GsonHelper.m_13906_(s, "text")), p.key(GsonHelper.m_13851_(s, "hint", "")),
                    GsonHelper.m_13851_(s, "locate", "")));
        }
        // Reported, but the quest still loads with no steps.
        if (steps.isEmpty()) p.problem("a quest needs at least one step");

        List<Reward> rewards = new ArrayList<>();
        if (o.has("rewards")) for (var e : o.getAsJsonArray("rewards")) {
            JsonObject r = e.getAsJsonObject();
            ResourceLocation item = id(r, "item");
            if (item != null && !ForgeRegistries.ITEMS.containsKey(item)) {
                p.problem("no item \"" + item + "\"");
                // Only this reward is dropped; the rest of the quest is kept.
                continue;
            }
            rewards.add(new Reward(item, GsonHelper.m_13824_(r, "count", 1),
                    GsonHelper.m_13824_(r, "xp", 0), GsonHelper.m_13851_(r, "flag", "")));
        }
        return new QuestDef(id, GsonHelper.m_13906_(o, "giver"), p.key(GsonHelper.m_13906_(o, "name")),
                p.key(GsonHelper.m_13906_(o, "summary")), texts, steps, rewards,
                GsonHelper.m_13824_(o, "order", 0));
    }

    private static NpcDef npc(String id, JsonObject o, Parse p) {
        List<Bark> barks = new ArrayList<>();
        if (o.has("barks")) for (var e : o.getAsJsonArray("barks")) {
            JsonObject b = e.getAsJsonObject();
            String bid = GsonHelper.m_13851_(b, "id", "b" + barks.size());
            // Narrowed so that problems name the bark; it is reset once the barks are done.
            p.where = "npcs/" + id + "/bark " + bid;
            String on = GsonHelper.m_13851_(b, "on", "near");
            if (!Set.of("near", "hurt", "farewell", "appear").contains(on))
                p.problem("unknown bark moment \"" + on + "\" (near, hurt, farewell, appear)");
            barks.add(new Bark(bid, on, Condition.parse(b.get("if"), p),
                    p.key(GsonHelper.m_13906_(b, "text")), GsonHelper.m_13824_(b, "cooldown", 1200),
                    GsonHelper.m_13855_(b, "once", false), GsonHelper.m_13851_(b, "anim", "")));
        }
        p.where = "npcs/" + id;
        List<String> moods = words(o, "moods");
        // This ensures index 0 always exists, which is what mood() falls back to.
        if (moods.isEmpty()) moods.add("neutral");
        return new NpcDef(id, p.key(GsonHelper.m_13906_(o, "name")),
                p.key(GsonHelper.m_13851_(o, "alias", "")), GsonHelper.m_13851_(o, "name_flag", ""),
                p.key(GsonHelper.m_13851_(o, "title", "")),
                GsonHelper.m_13851_(o, "dialogue", id), id(o, "blip"),
                GsonHelper.m_13820_(o, "blip_pitch", 1.0f),
                moods,
                GsonHelper.m_13820_(o, "width", 0.6f), GsonHelper.m_13820_(o, "height", 1.8f),
                GsonHelper.m_13824_(o, "style", 0),
                words(o, "fidgets"), words(o, "gestures"),
                GsonHelper.m_13820_(o, "stroll", 0f), GsonHelper.m_13820_(o, "walk", 0.03f),
                id(o, "hum"), barks, Condition.parse(o.get("present_if"), p),
                GsonHelper.m_13851_(o, "rest", ""));
    }

    /** A door is either a bare node name or an ordered list of guarded ways; a bare name is the
     *  one way every time. */
    private static List<Way> ways(@Nullable com.google.gson.JsonElement el, Parse p) {
        List<Way> out = new ArrayList<>();
        if (el == null || el.isJsonNull()) return out;
        // A bare string is one unconditional way.
        if (el.isJsonPrimitive()) { out.add(new Way(Condition.ALWAYS, el.getAsString())); return out; }
        for (var e : el.getAsJsonArray()) {
            // Arrays may mix bare names with {"if", "goto"} objects, and their order is kept.
            if (e.isJsonPrimitive()) { out.add(new Way(Condition.ALWAYS, e.getAsString())); continue; }
            JsonObject w = e.getAsJsonObject();
            out.add(new Way(Condition.parse(w.get("if"), p), GsonHelper.m_13906_(w, "goto")));
        }
        return out;
    }

    private static List<Line> lines(@Nullable com.google.gson.JsonElement el, String prefix, Parse p) {
        List<Line> out = new ArrayList<>();
        if (el == null) return out;
        for (var e : el.getAsJsonArray()) {
            // A bare string is a line of just its key, with no mood, animation, args or actions.
            if (e.isJsonPrimitive()) { out.add(new Line(p.key(e.getAsString()), "", "", List.of(), List.of())); continue; }
            JsonObject l = e.getAsJsonObject();
            out.add(new Line(p.key(GsonHelper.m_13906_(l, "text")), GsonHelper.m_13851_(l, "mood", ""),
                    GsonHelper.m_13851_(l, "anim", ""), words(l, "args"),
                    Action.parse(l.get("actions"), p)));
        }
        return out;
    }

    private static DialogueDef dialogue(String id, JsonObject o, Parse p) {
        // Keeps nodes in file order.
        Map<String, Node> nodes = new LinkedHashMap<>();
        JsonObject raw = GsonHelper.m_13930_(o, "nodes");
        for (var e : raw.entrySet()) {
            String nid = e.getKey();
            p.where = "dialogues/" + id + "/" + nid;
            // Each node has its own catch, so a bad node is dropped and its siblings kept. Ways to
            // it then report "no node", and it is not walked for reachability.
            try {
                JsonObject n = e.getValue().getAsJsonObject();
                List<Variant> variants = new ArrayList<>();
                if (n.has("variants")) for (var ve : n.getAsJsonArray("variants")) {
                    JsonObject v = ve.getAsJsonObject();
                    variants.add(new Variant(GsonHelper.m_13851_(v, "id", "v" + variants.size()),
                            Condition.parse(v.get("if"), p), GsonHelper.m_13855_(v, "once", false),
                            lines(v.get("lines"), nid, p)));
                }
                List<Choice> choices = new ArrayList<>();
                if (n.has("choices")) for (var ce : n.getAsJsonArray("choices")) {
                    JsonObject c = ce.getAsJsonObject();
                    String style = GsonHelper.m_13851_(c, "style", "plain");
                    int s = switch (style) {
                        case "plain" -> STYLE_PLAIN;
                        case "quest" -> STYLE_QUEST;
                        case "leave" -> STYLE_LEAVE;
                        case "service" -> STYLE_SERVICE;
                        // An unknown style is reported and shown as plain.
                        default -> { p.problem("unknown choice style \"" + style + "\" (plain, quest, leave, service)"); yield STYLE_PLAIN; }
                    };
                    choices.add(new Choice(GsonHelper.m_13851_(c, "id", "c" + choices.size()),
                            p.key(GsonHelper.m_13906_(c, "text")),
                            Condition.parse(c.get("if"), p), ways(c.get("goto"), p),
                            GsonHelper.m_13855_(c, "once", false), Action.parse(c.get("actions"), p), s));
                }
                nodes.put(nid, new Node(nid, lines(n.get("lines"), nid, p), variants,
                        Action.parse(n.get("actions"), p), Action.parse(n.get("after"), p),
                        choices, ways(n.get("next"), p)));
            } catch (RuntimeException ex) {
                p.problem("could not be read (" + ex.getMessage() + ")");
            }
        }
        // Reset so that dialogue-level problems don't name the last node read.
        p.where = "dialogues/" + id;
        return finish(id, o, ways(o.get("entry"), p),
                GsonHelper.m_13851_(o, "hub", ""), nodes, p);
    }

    private static DialogueDef finish(String id, JsonObject o, List<Way> entry, String hub,
                                      Map<String, Node> nodes, Parse p) {
        if (entry.isEmpty()) p.problem("no \"entry\": nobody could begin this conversation");
        // Every way must lead to a node, and every node must be reachable from the entry or the hub.
        Set<String> reached = new HashSet<>();
        List<String> open = new ArrayList<>();
        Collection<Way> all = new ArrayList<>(entry);
        for (Way w : entry) open.add(w.to());
        // The hub is a start of its own, so nodes reached only from it count as reached.
        if (!hub.isEmpty()) { open.add(hub); if (!nodes.containsKey(hub)) p.problem("the hub \"" + hub + "\" is no node"); }
        for (Node n : nodes.values()) {
            all.addAll(n.next());
            n.choices().forEach(c -> all.addAll(c.go()));
        }
        // END is always allowed, and HUB only when a hub is set. A way's condition is not
        // consulted here.
        for (Way w : all) if (!w.to().equals(END)
                && !(w.to().equals(HUB) && !hub.isEmpty())
                && !nodes.containsKey(w.to()))
            p.problem("a way leads to \"" + w.to() + "\", which is no node");
        // This is a depth-first walk using the list as a stack. Conditions are ignored, so a node
        // behind one that never holds still counts as reached.
        while (!open.isEmpty()) {
            String at = open.remove(open.size() - 1);
            Node n = nodes.get(at);
            // END, HUB with no hub (which maps to ""), missing nodes and nodes already walked all
            // stop here.
            if (n == null || !reached.add(at)) continue;
            n.next().forEach(w -> open.add(w.to().equals(HUB) ? hub : w.to()));
            n.choices().forEach(c -> c.go().forEach(w -> open.add(w.to().equals(HUB) ? hub : w.to())));
        }
        for (String nid : nodes.keySet()) if (!reached.contains(nid))
            p.problem("node \"" + nid + "\" can never be reached");
        // A beat that says nothing, does nothing and leads nowhere is a node with no point.
        for (Node n : nodes.values())
            if (n.lines().isEmpty() && n.variants().isEmpty() && n.choices().isEmpty()
                    && n.next().isEmpty() && n.enter().isEmpty())
                p.problem("node \"" + n.id() + "\" says nothing, does nothing and leads nowhere");
        // The npc defaults to the dialogue's own id.
        return new DialogueDef(id, GsonHelper.m_13851_(o, "npc", id), entry, hub, nodes);
    }

    private static ResidentDef resident(String id, JsonObject o, Parse p) {
        return new ResidentDef(id, GsonHelper.m_13851_(o, "npc", ""),
                Condition.parse(o.get("if"), p), GsonHelper.m_13851_(o, "place", "castle"),
                GsonHelper.m_13824_(o, "order", 0));
    }

    // ---- readers -----------------------------------------------------------------------------

    @Nullable public static NpcDef npc(String id) { build(); return npcs.get(id); }
    /**
     * The values come in id order, from the TreeMap.
     */
    public static Collection<NpcDef> npcs() { build(); return npcs.values(); }

    @Nullable public static DialogueDef dialogue(String id) { build(); return dialogues.get(id); }

    @Nullable public static QuestDef quest(String id) { build(); return quests.get(id); }
    public static List<QuestDef> quests() {
        build();
        List<QuestDef> l = new ArrayList<>(quests.values());
        // Ties on order are broken by id so the list is stable. Orders -1 "z", 0 "b", 0 "a" give
        // z, a, b.
        l.sort(Comparator.comparingInt(QuestDef::order).thenComparing(QuestDef::id));
        return l;
    }

    @Nullable public static DeedDef deed(String id) { build(); return deeds.get(id); }
    public static List<DeedDef> deeds() {
        build();
        List<DeedDef> l = new ArrayList<>(deeds.values());
        l.sort(Comparator.comparingInt(DeedDef::order).thenComparing(DeedDef::id));
        return l;
    }

    @Nullable public static ResidentDef resident(String seat) { build(); return residents.get(seat); }
    public static List<ResidentDef> residents() {
        build();
        List<ResidentDef> l = new ArrayList<>(residents.values());
        l.sort(Comparator.comparingInt(ResidentDef::order).thenComparing(ResidentDef::seat));
        return l;
    }

    /**
     * This list cannot be changed; it was built with List.copyOf.
     */
    public static List<String> problems() { build(); return problems; }

    /** A one-line summary of the story data. */
    public static String census() {
        build();
        // Lines count those in variants too.
        int lines = 0, nodes = 0, choices = 0; StringBuilder detail = new StringBuilder();
        for (DialogueDef d : dialogues.values()) {
            int all = 0;
            for (Node n : d.nodes().values()) {
                all += n.lines().size();
                for (Variant v : n.variants()) all += v.lines().size();
                choices += n.choices().size();
            }
            lines += all; nodes += d.nodes().size();
            detail.append(' ').append(d.id()).append(": ").append(d.nodes().size())
                    .append(" nodes, ").append(all).append(" lines;");
        }
        // For example: "3 people, 12 nodes, 40 lines, 9 choices, 2 quests, 4 deeds, 5 seats
        // (intro: 7 nodes, 25 lines; shop: 5 nodes, 15 lines;)", with dialogues in id order.
        return npcs.size() + " people, " + nodes + " nodes, " + lines + " lines, "
                + choices + " choices, " + quests.size() + " quests, " + deeds.size()
                + " deeds, " + residents.size() + " seats (" + detail.toString().trim() + ")";
    }

    /**
     * Builds a JsonArray of the given elements in argument order.
     */
    static com.google.gson.JsonArray array(com.google.gson.JsonElement... of) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement e : of) a.add(e);
        return a;
    }
}
