package com.melvadex.story;

import com.melvadex.entity.combat.Credit;
import com.melvadex.player.PlayerDataEvents;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The feats the journal credits: earned by a player flag, an advancement, or killing a kind of entity.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Deeds {
	private Deeds() {}

	/** Record a deed and, if asked, announce it. A deed already held is not credited again. */
	public static boolean credit(final ServerPlayer player, final String id, final boolean announce) {
		final StoryContent.DeedDef def = StoryContent.deed(id);
		final StoryData data = Story.data(player);
		// An unknown id or a deed already held returns false with no toast, quest check or sync.
		if (def == null || !data.addDeed(id)) return false;
		if (announce) Story.toast(player, 4, Component.m_237115_("toast.melvadex.deed"), Component.m_237115_(def.name()), ItemStack.f_41583_);
		// Quests are checked before the sync, so the sync also carries quest changes.
		Quests.check(player);
		Story.sync(player);
		return true;
	}

	/**
	 * Credit every deed whose player flag or advancement is already true. Quiet: no toast.
	 */
	public static void refresh(final ServerPlayer player) {
		boolean any = false;
		for (final StoryContent.DeedDef def : StoryContent.deeds()) {
			if (Story.data(player).deed(def.id())) continue;
			// An empty player flag means the deed has no flag condition.
			boolean done = !def.playerFlag().isEmpty() && PlayerDataEvents.get(player).flag(def.playerFlag());
			if (!done && def.advancement() != null) {
				final Advancement advancement = player.f_8924_.m_129889_().m_136041_(def.advancement());
				// An advancement unknown to the server never counts.
				done = advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
			}
			if (done) {
				Story.data(player).addDeed(def.id());
				any = true;
			}
		}
		// Quest check and sync happen only when something new was credited.
		if (any) {
			Quests.check(player);
			Story.sync(player);
		}
	}

	/**
	 * Entity deeds: a death of the deed's entity type credits the direct killer, the kill credit holder and every player
	 * {@link Credit} names.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDeath(final LivingDeathEvent event) {
		final LivingEntity victim = event.getEntity();
		// Client-side deaths are ignored. LOWEST priority lets a cancel by another handler be seen
		// here.
		if (victim.m_9236_().f_46443_ || event.isCanceled()) return;
		final ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
		for (final StoryContent.DeedDef def : StoryContent.deeds()) {
			if (def.entity() == null || !def.entity().equals(type)) continue;
			// A set, so a player named by several sources is credited once per deed.
			final Set<UUID> who = new HashSet<>(Credit.of(victim));
			if (event.getSource().m_7639_() instanceof final ServerPlayer killer) who.add(killer.m_20148_());
			if (victim.m_21232_() instanceof final ServerPlayer credited) who.add(credited.m_20148_());
			for (final UUID id : who) {
				// Players not online get nothing.
				final ServerPlayer player = victim.m_20194_() == null ? null : victim.m_20194_().m_6846_().m_11259_(id);
				if (player != null) credit(player, def.id(), true);
			}
		}
	}

	/** This mod's advancements credit the deeds tied to them. */
	@SubscribeEvent
	public static void onAdvancement(final AdvancementEvent.AdvancementEarnEvent event) {
		if (!(event.getEntity() instanceof final ServerPlayer player)) return;
		final ResourceLocation id = event.getAdvancement().m_138327_();
		// Only advancements in the melvadex namespace credit deeds.
		if (!id.m_135827_().equals("melvadex")) return;
		// Every deed sharing this advancement is credited.
		for (final StoryContent.DeedDef def : StoryContent.deeds()) if (id.equals(def.advancement())) credit(player, def.id(), true);
	}

	/** Credit on login whatever became true in the meantime. */
	@SubscribeEvent
	public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof final ServerPlayer player) refresh(player);
	}
}
