package com.melvadex.entity.boss;

import net.minecraft.world.entity.LivingEntity;

/**
 * Minimal surface a boss needs to be consumed by {@link BossCombat}: who the
 * actor is, how hard they hit, and which entities are allies or foes.
 */
public interface BossActor {
    /** The boss itself; implementors are expected to be living entities. */
    default LivingEntity actor() { return (LivingEntity) this; }

    /** Scale applied to every hit this boss deals. 1.0 = base numbers. */
    float damageScale();

    /** Entities this boss must never hit; by default only itself. */
    default boolean isAlly(LivingEntity e) { return e == actor(); }

    /** Monsters that should still count as victims; none by default. */
    default boolean isFoe(LivingEntity e) { return false; }
}
