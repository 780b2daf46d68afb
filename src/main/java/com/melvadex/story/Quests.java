/*
 * Quest progress is kept per player as a state in StoryData, moving UNAVAILABLE, OFFERED, ACTIVE,
 * READY, COMPLETED, CLAIMED, plus a current step index for active quests. Each step's objective is
 * judged by a Checker looked up by its type in OBJECTIVES, and advance walks the steps while those
 * checks pass. offer, accept, complete and reward each require a particular prior state, while set
 * forces any state. Every method that changes data calls Story.sync afterwards, and a server tick
 * handler re-runs check periodically.
 */
package com.melvadex.story;

import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Quest state transitions and objective checks.
 *
 * <p>Each objective reads a fact the game already records (an inventory count, a deed,
 * a flag, a place found).
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Quests {
    private Quests() {}

    public interface Checker {
        boolean done(ServerPlayer player, StoryData data, StoryContent.Objective objective);
    }

    /**
     * Maps an objective type to its check. A step whose type has no entry never passes, so advance
     * stops there.
     */
    public static final Map<String, Checker> OBJECTIVES = new LinkedHashMap<>();
    static {
        OBJECTIVES.put("defeat", (p, d, o) -> d.deed(o.target()));
        OBJECTIVES.put("flag", (p, d, o) -> d.flag(o.target()));
        OBJECTIVES.put("found", (p, d, o) -> d.foundKind(o.target()));
        OBJECTIVES.put("item", (p, d, o) -> {
            // The objective target names a registry item. An unregistered name fails the check
            // rather than throwing, and the player's count must reach the objective's count.
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(o.target()));
            return item != null && Story.count(p, item) >= o.count();
        });
    }

    public static StoryData.QuestState state(ServerPlayer player, String id) {
        return Story.data(player).quest(id);
    }

    public static boolean offer(ServerPlayer player, String id) {
        StoryData data = Story.data(player);
        // Offering works only from UNAVAILABLE, so repeating an offer or offering an unknown id
        // returns false without touching data.
        if (StoryContent.quest(id) == null || data.quest(id) != StoryData.QuestState.UNAVAILABLE)
            return false;
        data.setQuest(id, StoryData.QuestState.OFFERED);
        Story.sync(player);
        return true;
    }

    public static boolean accept(ServerPlayer player, String id) {
        StoryData data = Story.data(player);
        StoryContent.QuestDef def = StoryContent.quest(id);
        // Any state below ACTIVE is accepted, so a quest can be accepted without first being
        // offered.
        if (def == null || data.quest(id).atLeast(StoryData.QuestState.ACTIVE))
            return false;
        data.setQuest(id, StoryData.QuestState.ACTIVE);
        data.setStep(id, 0);
        // Objectives already met at acceptance are consumed silently here. For example, a player
        // already holding the items for every step goes straight to READY, and the toast and sound
        // switch to the ready variants.
        boolean already = advance(player, data, def, false);
        if (already)
            Story.toast(player, 2, Component.m_237115_("toast.melvadex.quest_ready"), Component.m_237115_(def.name()), ItemStack.f_41583_);
        else
            Story.toast(player, 1, Component.m_237115_("toast.melvadex.quest_accept"), Component.m_237115_(def.name()), ItemStack.f_41583_);
        Story.sound(player, already ? ModSounds.UI_QUEST_READY.get() : ModSounds.UI_QUEST_ACCEPT.get(), 0.8f, 1.0f);
        ModAdvancements.award(player, "quest_begun");
        Story.sync(player);
        return true;
    }

    /**
     * Returns true only when this call moved the quest to READY. Reaching a middle step returns
     * false, which is why check also compares the step before and after.
     */
    private static boolean advance(ServerPlayer player, StoryData data, StoryContent.QuestDef def, boolean announce) {
        if (data.quest(def.id()) != StoryData.QuestState.ACTIVE)
            return false;
        int step = data.step(def.id());
        boolean moved = false;
        // With three steps, starting at step 0, if steps 0 and 1 pass and step 2 fails, the loop
        // ends with step 2, stores it, and announces step 2's text.
        while (step < def.steps().size()) {
            StoryContent.Objective o = def.steps().get(step).objective();
            Checker checker = OBJECTIVES.get(o.type());
            if (checker == null || !checker.done(player, data, o))
                break;
            step++;
            moved = true;
        }
        if (!moved)
            return false;
        if (step >= def.steps().size()) {
            // The step is clamped to the last index so that step lookups on a READY quest still
            // land on a real entry.
            data.setStep(def.id(), def.steps().size() - 1);
            data.setQuest(def.id(), StoryData.QuestState.READY);
            if (announce) {
                Story.toast(player, 2, Component.m_237115_("toast.melvadex.quest_ready"), Component.m_237115_(def.name()), ItemStack.f_41583_);
                Story.sound(player, ModSounds.UI_QUEST_READY.get(), 0.9f, 1.0f);
            }
            return true;
        }
        data.setStep(def.id(), step);
        if (announce)
            Story.toast(player, 1, Component.m_237115_("toast.melvadex.quest_step"), Component.m_237115_(def.steps().get(step).text()), ItemStack.f_41583_);
        return false;
    }

    /** Re-read the player's facts against their active quests, announcing any progress. */
    public static void check(ServerPlayer player) {
        StoryData data = Story.data(player);
        boolean changed = false;
        for (StoryContent.QuestDef def : StoryContent.quests())
            if (data.quest(def.id()) == StoryData.QuestState.ACTIVE) {
                int before = data.step(def.id());
                // Either a finished quest or a moved step marks the data for a single sync after
                // the loop.
                changed |= advance(player, data, def, true) || data.step(def.id()) != before;
            }
        if (changed)
            Story.sync(player);
    }

    public static boolean complete(ServerPlayer player, String id) {
        StoryData data = Story.data(player);
        // Completing does not hand out rewards. reward must be called afterwards, from COMPLETED.
        if (StoryContent.quest(id) == null || data.quest(id) != StoryData.QuestState.READY)
            return false;
        data.setQuest(id, StoryData.QuestState.COMPLETED);
        Story.sync(player);
        return true;
    }

    public static boolean reward(ServerPlayer player, String id) {
        StoryData data = Story.data(player);
        StoryContent.QuestDef def = StoryContent.quest(id);
        if (def == null || data.quest(id) != StoryData.QuestState.COMPLETED)
            return false;
        data.setQuest(id, StoryData.QuestState.CLAIMED);
        Story.toast(player, 3, Component.m_237115_("toast.melvadex.quest_done"), Component.m_237115_(def.name()), ItemStack.f_41583_);
        Story.sound(player, ModSounds.UI_QUEST_COMPLETE.get(), 0.9f, 1.0f);
        // A reward entry may carry an item, experience and a flag at once, and each part is
        // applied independently. An item missing from the registry is skipped.
        for (StoryContent.Reward r : def.rewards()) {
            if (r.item() != null) {
                Item item = ForgeRegistries.ITEMS.getValue(r.item());
                if (item != null)
                    Story.hand(player, new ItemStack(item, r.count()));
            }
            if (r.xp() > 0)
                ExperienceOrb.m_147082_(player.m_284548_(), player.m_20182_(), r.xp());
            if (!r.flag().isEmpty())
                data.setFlag(r.flag());
        }
        ModAdvancements.award(player, "quest_" + id);
        // quests_all is granted only when every defined quest, including this one just set, is
        // CLAIMED.
        boolean all = true;
        for (StoryContent.QuestDef q : StoryContent.quests())
            all &= data.quest(q.id()) == StoryData.QuestState.CLAIMED;
        if (all)
            ModAdvancements.award(player, "quests_all");
        Story.sync(player);
        return true;
    }

    /** Force a quest state; setting ACTIVE restarts at the first step. */
    public static void set(ServerPlayer player, String id, StoryData.QuestState state) {
        // No check is made that the id exists or that the change follows the usual order.
        // Objectives are not re-read until the next check.
        StoryData data = Story.data(player);
        data.setQuest(id, state);
        if (state == StoryData.QuestState.ACTIVE)
            data.setStep(id, 0);
        Story.sync(player);
    }

    // Re-checks the player's quests once every 100 ticks.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The handler runs only in the END phase for server players, on ticks whose count modulo
        // 100 is 37, and skips players with no recorded quests.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && player.f_19797_ % 100 == 37 && !Story.data(player).quests().isEmpty())
            check(player);
    }
}
