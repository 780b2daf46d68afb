package com.melvadex.entity.combat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Kill credit for a fallen combat mob.
 */
public final class Credit {

    private Credit() {
    }

    /** Who earned credit for {@code fallen}: its fight participants
     *  plus its current combatants. Empty for non-combat mobs. */
    public static Set<UUID> of(LivingEntity fallen) {
        // A fresh set each call. A player found both in participants and among combatants is
        // counted once.
        Set<UUID> out = new HashSet<>();
        if (fallen instanceof CombatMob mob) {
            out.addAll(mob.participants);
            for (ServerPlayer p : mob.combatants()) out.add(p.m_20148_());
        }
        return out;
    }
}
