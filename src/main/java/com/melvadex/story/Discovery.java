package com.melvadex.story;

import com.melvadex.util.ModAdvancements;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.BossSites;
import com.melvadex.world.gen.atlas.Spreads;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Walking the land finds it. The first time the player stands close enough to a place, it is entered in their book, and
 * the count of places found awards the finding advancements. A spread place counts as close within
 * {@code max(9, footprint*0.85 + 3)} blocks of it.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Discovery {
	private Discovery() {}

	/** The most places of one kind the book keeps. */
	private static final int KEPT_OF_A_KIND = 48;

	/** The count of places found. */
	public static final String PLACES = "found.places";
	/**
	 * On each new find, every mark reached is awarded again: at 30 places, both found_10 and
	 * found_25.
	 */
	private static final int[] MARKS = {10, 25, 50};

	@SubscribeEvent
	public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof final ServerPlayer player)) return;
		// Each player is looked at once every 40 ticks.
		if ((player.f_19797_ + player.m_19879_() * 7) % 40 != 0 || player.m_5833_()) return; // offset, so the whole server is not looked at in the same tick
		if (player.m_9236_().m_46472_() != ModDimensions.AURELIA) return;
		look(player);
	}

	/** How many new places the player has just found. */
	public static int look(final ServerPlayer player) {
		final Atlas atlas = AtlasHolder.get();
		final StoryData data = Story.data(player);
		final int x = player.m_146903_(), z = player.m_146907_();
		int news = 0;

		// Every spread place, reached by its own footprint.
		for (final Spreads.Def def : atlas.spreads.defs()) {
			// A footprint of 20 gives max(9, 20), so 20 blocks. A footprint of 4 gives 6.4, raised
			// to 9.
			final double reach = Math.max(9.0D, def.footprint() * 0.85D + 3.0D);
			final Spreads.Spot spot = atlas.spreads.nearest(def, x, z, reach);
			// The place also has to be within 56 blocks vertically.
			if (spot == null || Math.abs(player.m_20186_() - spot.level()) > 56.0D) continue;
			news += found(player, data, def.name(), spot.x(), spot.z(), def.salt() >= 21_001) ? 1 : 0;
		}

		// The nearest boss site, if one is close.
		final BossSites.Site site = atlas.sites.nearest(x, z, null, 56.0D);
		// Only the nearest boss site within 56 blocks, with no height check.
		if (site != null) news += found(player, data, site.kind().structure, site.x(), site.z(), false) ? 1 : 0;

		if (news > 0) {
			final int places = data.count(PLACES);
			for (final int mark : MARKS) if (places >= mark) ModAdvancements.award(player, "found_" + mark);
			boolean all = true;
			// All landmark kinds are checked again on every new find.
			for (final String landmark : Guide.LANDMARKS) all &= data.foundKind(landmark);
			if (all) ModAdvancements.award(player, "landmarks_living");
			Story.sync(player);
		}
		return news;
	}

	/** Enter one place, if it is new. */
	private static boolean found(final ServerPlayer player, final StoryData data, final String kind, final int x, final int z, final boolean fresh) {
		// The key has no height, so two places at the same x,z of one kind count as one.
		final String key = kind + "@" + x + "," + z;
		if (data.found().contains(key)) return false;
		// The first place of a kind is always kept. After that, at most 48 per kind are entered;
		// further ones are neither kept nor counted.
		final boolean first = !data.foundKind(kind);
		if (!first) {
			int kept = 0;
			for (final String f : data.found()) kept += f.startsWith(kind + "@") ? 1 : 0;
			if (kept >= KEPT_OF_A_KIND) return false;
		}
		data.found().add(key);
		// Only places actually entered raise the count.
		data.setCount(PLACES, data.count(PLACES) + 1);
		if (fresh) ModAdvancements.award(player, "living");
		// Toast only the first place of a kind, and only when the kind has a translated name.
		final String name = "place.melvadex." + kind;
		if (first && Language.m_128107_().m_6722_(name))
			Story.toast(player, 6, Component.m_237115_("toast.melvadex.place"), Component.m_237115_(name), ItemStack.f_41583_);
		return true;
	}
}
