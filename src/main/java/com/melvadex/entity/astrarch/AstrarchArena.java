package com.melvadex.entity.astrarch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Where Astrarch fights, with hooks for the stages of the fight.
 *
 * @see AstrarchArena.Virtual
 */
public interface AstrarchArena {
	/**
	 * Centre of the arena.
	 */
	Vec3 center();

	/**
	 * Block radius of this arena.
	 */
	int radius();

	/**
	 * The facing of the arena, in degrees; the pillar ring is laid out relative to it.
	 */
	float frontYaw();

	/**
	 * All five pillars.
	 */
	List<Vec3> pillars();

	/**
	 * A plain arena with radius 23 and the standard pillar layout.
	 */
	record Virtual(Vec3 center, int radius, float frontYaw, List<Vec3> pillars) implements AstrarchArena {
		/**
		 * The radius is always 23 here, whatever the centre.
		 */
		public static Virtual at(Vec3 center, float frontYaw) {
			return new Virtual(center, 23, frontYaw, layout(center, frontYaw));
		}
	}

	/**
	 * The ring of 15 sits inside the radius of 23, leaving 8 blocks beyond the pillars.
	 */
	double PILLAR_RING = 15;
	double PILLAR_HEIGHT = 9.5;

	/**
	 * One ARGB colour per pillar.
	 */
	int[] PILLAR_COLORS = {0xFFFF4A3A, 0xFF4AA8FF, 0xFF5CFF8A, 0xFFB65CFF, 0xFFFFD98A};

	/**
	 * Every hook defaults to a no-op, so an arena overrides only the stages it reacts to.
	 */
	default void onPillarWake(AstrarchEntity boss, int pillar) {
	}

	default void onFightBegins(AstrarchEntity boss) {
	}

	default void onPhase(AstrarchEntity boss, int phase) {
	}

	default void onDefeated(AstrarchEntity boss, List<ServerPlayer> party) {
	}

	/**
	 * The five pillar positions: a ring of {@link #PILLAR_RING} around {@code arenaCenter}, raised by
	 * {@link #PILLAR_HEIGHT}, starting 36 degrees past {@code frontYaw} and spaced 72 degrees apart.
	 */
	static List<Vec3> layout(Vec3 arenaCenter, float frontYaw) {
		// Five entries, in the same order as PILLAR_COLORS, so index i pairs a pillar with its
		// colour.
		var out = new ArrayList<Vec3>(5);
		for (int i = 0; i < 5; i++) {
			// 0.017453292 is π/180, which turns degrees into radians. With frontYaw 0 the pillars
			// sit at 36, 108, 180, 252 and 324 degrees.
			float rad = (frontYaw + 36f + 72f * i) * 0.017453292F;
			out.add(arenaCenter.m_82520_(-Mth.m_14031_(rad) * PILLAR_RING, PILLAR_HEIGHT, Mth.m_14089_(rad) * PILLAR_RING));
		}
		return out;
	}
}
