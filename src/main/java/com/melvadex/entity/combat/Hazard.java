package com.melvadex.entity.combat;

import net.minecraft.server.level.ServerLevel;

/**
 * A self-ticking boss hazard.
 */
@FunctionalInterface
public interface Hazard {

    /** One server tick's work; returns {@code true} when spent. */
    boolean tick(CombatMob mob, ServerLevel level);
}
