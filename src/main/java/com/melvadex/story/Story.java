/*
 * Builds the server side of a player's story on top of the per-player StoryData returned by data,
 * which clientView flattens into one tag of quests, deeds and met people for the client. Items are
 * handed over through hand, which loot also uses for each generated stack, while count and take
 * read and shrink the inventory's two stack lists. toast, named, sound and vfx produce the
 * feedback players see and hear: toast sends a tag in a StoryPacket, named and hand both go
 * through it, and vfx picks an effect by name.
 */
package com.melvadex.story;

import com.melvadex.network.CWNetwork;
import com.melvadex.network.StoryPacket;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * The story's plumbing: the player's story data, things handed over and taken away, and the few
 * things you can see.
 */
public final class Story {

    /**
     * The class only groups static helpers, so nothing may create an instance.
     */
    private Story() {
    }

    /** Every effect name {@link #vfx} knows. */
    public static final List<String> VFX = List.of("motes", "candles", "rest", "seal", "gift");

    /**
     * Returns the story part of the record PlayerDataEvents keeps for this player, so changes made
     * to it land in that shared record.
     */
    public static StoryData data(ServerPlayer player) {
        return PlayerDataEvents.get(player).story();
    }

    /**
     * Hands syncing entirely to PlayerDataEvents; this class adds nothing of its own.
     */
    public static void sync(ServerPlayer player) {
        PlayerDataEvents.sync(player);
    }

    // -------- the client's view --------

    /** Everything the menu and the hints need, in plain tags. */
    public static CompoundTag clientView(ServerPlayer player) {
        // Each section below is a ListTag of small compounds, and the two counters at the end are
        // plain ints on the root tag.
        StoryData data = data(player);
        CompoundTag tag = new CompoundTag();

        ListTag quests = new ListTag();
        for (StoryContent.QuestDef q : StoryContent.quests()) {
            StoryData.QuestState state = data.quest(q.id());
            // Quests the player has not been offered are left out entirely, so the menu never
            // learns they exist.
            if (state == StoryData.QuestState.UNAVAILABLE) {
                continue;
            }
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", q.id());
            // The state travels as its ordinal, so the client reads it by enum position and
            // reordering QuestState changes what it sees.
            t.m_128405_("State", state.ordinal());
            t.m_128359_("Name", q.name());
            // Texts are keyed by the lowercased state name, e.g. "active" for ACTIVE; a missing or
            // empty entry falls back to the quest summary.
            String text = q.texts().get(state.name().toLowerCase(Locale.ROOT));
            t.m_128359_("Text", text != null && !text.isEmpty() ? text : q.summary());
            // The stored step is clamped to the last defined step, so a quest at step 7 with three
            // steps shows index 2.
            StoryContent.Step step = q.steps().get(Math.min(data.step(q.id()), q.steps().size() - 1));
            t.m_128359_("Step", step.text());
            t.m_128359_("Hint", step.hint());
            StoryContent.NpcDef giver = StoryContent.npc(q.giver());
            // A giver id with no matching NPC sends an empty name rather than failing.
            t.m_128359_("Giver", giver == null ? "" : giver.shownName(data));
            quests.add(t);
        }
        tag.m_128365_("Quests", quests);

        ListTag deeds = new ListTag();
        for (StoryContent.DeedDef d : StoryContent.deeds()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", d.id());
            t.m_128359_("Name", d.name());
            t.m_128359_("Epitaph", d.epitaph());
            t.m_128359_("Kind", d.kind());
            t.m_128405_("Colour", d.colour());
            // Unlike quests, every deed is listed, with Done telling the client whether this
            // player has it.
            t.m_128379_("Done", data.deed(d.id()));
            deeds.add(t);
        }
        tag.m_128365_("Deeds", deeds);

        ListTag people = new ListTag();
        for (StoryContent.NpcDef n : StoryContent.npcs()) {
            // Only people whose "met_" flag is set appear, each with their trust and their
            // "talks:" counter.
            if (!data.flag("met_" + n.id())) {
                continue;
            }
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", n.id());
            t.m_128359_("Name", n.shownName(data));
            t.m_128359_("Title", n.title());
            t.m_128405_("Trust", data.trust(n.id()));
            t.m_128405_("Talks", data.count("talks:" + n.id()));
            people.add(t);
        }
        tag.m_128365_("People", people);

        // Found counts distinct kinds, so several places of one kind count once.
        tag.m_128405_("Found", data.foundKinds());
        tag.m_128405_("Places", data.count("found.places"));
        return tag;
    }

    // -------- things reaching your hands --------

    /**
     * A thing reaches your hands, and you know when it did. It lands in the bag; only the overflow falls,
     * at your feet.
     */
    public static void hand(ServerPlayer player, ItemStack stack) {
        // A stack that fails this check is ignored: no drop, toast or sound.
        if (stack.m_41619_()) {
            return;
        }
        // Two separate stacks are taken so the one passed to the inventory can change while shown
        // still feeds the toast's name and icon.
        ItemStack shown = stack.m_41777_();
        ItemStack rest = stack.m_41777_();
        player.m_150109_().m_36054_(rest);
        // Whatever is left in rest after the inventory call is spawned at the player's feet,
        // raised by 0.15, and set up with the player's UUID.
        if (!rest.m_41619_()) {
            ItemEntity drop = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 0.15,
                    player.m_20189_(), rest);
            drop.m_20256_(Vec3.f_82478_);
            drop.m_32061_();
            drop.m_32052_(player.m_20148_());
            drop.m_266426_(player.m_20148_());
            drop.m_149678_();
            player.m_9236_().m_7967_(drop);
        }
        player.f_36095_.m_38946_();
        // Kind 0 is the received-item toast; its line is the shown stack's name and its icon is
        // the stack itself.
        toast(player, 0, Component.m_237115_("toast.melvadex.received"),
                shown.m_41786_(), shown);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12019_, SoundSource.PLAYERS, 0.5F, 1.1F);
    }

    public static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Sums matching stacks in the inventory's two lists, each stack adding its own amount.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) n += stack.m_41613_();
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(item)) n += stack.m_41613_();
        }
        return n;
    }

    public static void take(ServerPlayer player, Item item, int count) {
        // Takes from matching stacks in list order until the amount is met, e.g. taking 5 from
        // stacks of 3 and 4 empties the first and leaves 2 in the second; if fewer exist, what
        // exists is taken without any error, and a count of 0 or less takes nothing.
        int left = count;
        for (List<ItemStack> part : List.of(player.m_150109_().f_35974_, player.m_150109_().f_35976_)) {
            for (ItemStack stack : part) {
                if (left <= 0) break;
                if (!stack.m_150930_(item)) continue;
                int n = Math.min(left, stack.m_41613_());
                stack.m_41774_(n);
                left -= n;
            }
        }
        player.f_36095_.m_38946_();
    }

    public static void loot(ServerPlayer player, ResourceLocation table) {
        // The table is resolved through the player's server, and the player and their position are
        // put into the context along with the player's luck value.
        LootTable loot = player.f_8924_.m_278653_().m_278676_(table);
        LootParams params = new LootParams.Builder(player.m_284548_())
                .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287239_(player.m_36336_())
                .m_287235_(LootContextParamSets.f_81416_);
        // Each generated stack goes through hand, so each gets its own toast and sound and any
        // overflow drops.
        for (ItemStack stack : loot.m_287195_(params)) {
            hand(player, stack);
        }
    }

    // -------- things you see --------

    public static void toast(ServerPlayer player, int kind, Component head, Component line, ItemStack icon) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Kind", kind);
        tag.m_128359_("Head", Component.Serializer.m_130703_(head));
        tag.m_128359_("Line", Component.Serializer.m_130703_(line));
        // The icon is written only when the stack passes this check, so named's toasts carry no
        // Icon entry.
        if (!icon.m_41619_()) {
            tag.m_128365_("Icon", icon.m_41739_(new CompoundTag()));
        }
        // Packet kind 3 carries toasts; the heading and line travel as serialized component
        // strings.
        CWNetwork.sendTo(player, new StoryPacket(3, tag));
    }

    /** When a person's name comes out, a toast tells you it came out. */
    public static void named(Ctx c, String flag) {
        // Every NPC whose name flag matches and which has a non-empty alias gets its own kind 5
        // toast, so several matches give several toasts and none gives nothing.
        for (StoryContent.NpcDef npc : StoryContent.npcs()) {
            if (flag.equals(npc.nameFlag()) && !npc.alias().isEmpty()) {
                toast(c.player, 5, Component.m_237115_("toast.melvadex.name"),
                        Component.m_237115_(npc.name()), ItemStack.f_41583_);
            }
        }
    }

    public static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // Sent only through this player's f_8906_ field, at their own coordinates on the PLAYERS
        // source.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(sound),
                SoundSource.PLAYERS, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                volume, pitch, player.m_217043_().m_188505_()));
    }

    /** One of the game's effects, picked by the name a quest asks for; unknown names do nothing. */
    public static void vfx(Ctx c, String name) {
        // Effects centre on the context's entity when there is one; "rest", "seal" and "gift"
        // always use the player's own position instead.
        Vec3 at = c.entity != null ? c.entity.m_20182_() : c.player.m_20182_();
        Vec3 mine = c.player.m_20182_();
        // The names here must match the VFX list, so adding an effect means adding it in both
        // places.
        switch (name) {
            case "motes" -> Vfx.burst(c.level(), at.m_82520_(0, 1.1, 0), 26, 0.05F, 0.70F, 12, 5)
                    .color(0xFFFFD98A).send();
            case "candles" -> {
                // "candles" ignores both positions above and plays at the context's anchor, raised
                // 0.4.
                Vec3 a = Vec3.m_82512_(c.anchor);
                Vfx.burst(c.level(), a.m_82520_(0, 0.4, 0), 18, 0.03F, 0.50F, 12, 2).color(0xFFFFC870).send();
            }
            // "rest" is the only effect that plays a sound as well, combining a ring at the feet,
            // a burst at chest height and the candle-rest sound.
            case "rest" -> {
                Vfx.ring(c.level(), mine.m_82520_(0, 0.05, 0), 0.30F, 3.2F, 0.5F)
                        .style(3).duration(30).send();
                Vfx.burst(c.level(), mine.m_82520_(0, 1.0, 0), 20, 0.05F, 0.60F, 12, 5).color(0xFFFFE7A8).send();
                c.level().m_6263_(null, mine.f_82479_, mine.f_82480_, mine.f_82481_, ModSounds.UI_CANDLE_REST.get(),
                        SoundSource.PLAYERS, 0.9F, 1.0F);
            }
            case "seal" -> Vfx.burst(c.level(), mine.m_82520_(0, 1.2, 0), 16, 0.08F, 0.40F, 12, 0)
                    .color(0xFFD8DCE4).send();
            case "gift" -> Vfx.burst(c.level(), mine.m_82520_(0, 1.2, 0), 14, 0.06F, 0.40F, 12, 2)
                    .color(0xFFFFD98A).send();
            default -> {
            }
        }
    }
}
