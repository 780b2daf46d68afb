package com.melvadex.entity.combat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * A threat table of non-player foes the owner has fought, fed by a
 * periodic scan and by direct {@link #note} calls.
 */
public final class Foes {

    /** A foe stays on the table for this many ticks after it was last
     *  noted. */
    private static final int KEEP = 200;

    private final LivingEntity owner;
    /**
     * UUID to the game time the foe was last noted. Entries are not tied to entity objects.
     */
    private final Map<UUID, Long> seen = new HashMap<>();

    public Foes(LivingEntity owner) {
        this.owner = owner;
    }

    /** {@code e} is a genuine enemy (not the owner, an ally, a player,
     *  or an armor stand, and alive). */
    public static boolean eligible(LivingEntity owner, @Nullable Entity e,
            Predicate<LivingEntity> isAlly) {
        return e instanceof LivingEntity l && l != owner
                && !(l instanceof Player) && !(l instanceof ArmorStand)
                && l.m_6084_() && !isAlly.test(l);
    }

    /** Records (or refreshes) {@code e} as a foe. */
    public void note(LivingEntity e) {
        // put overwrites the earlier time, so re-noting refreshes the KEEP window.
        seen.put(e.m_20148_(), owner.m_9236_().m_46467_());
    }

    /** Throttled scan for mobs targeting the owner; also expires stale entries. */
    public void scan(double radius, Predicate<LivingEntity> isAlly) {
        // Runs only when the owner's tick count is a multiple of 10, and never off a ServerLevel.
        if (owner.f_19797_ % 10 != 0
                || !(owner.m_9236_() instanceof ServerLevel level)) return;
        for (Mob m : level.m_6443_(Mob.class, owner.m_20191_().m_82400_(radius),
                x -> x.m_5448_() == owner)) {
            if (eligible(owner, m, isAlly)) note(m);
        }
        long now = level.m_46467_();
        // Expiry happens only here, so has() and near() recheck freshness themselves. Noted at
        // 1000, a foe stays fresh through 1200 and is removed by the first scan after that.
        seen.values().removeIf(t -> now - t > KEEP);
    }

    /** Is {@code e} on the table and still fresh? */
    public boolean has(LivingEntity e) {
        Long t = seen.get(e.m_20148_());
        // Also requires m_6084_(), since an entry can outlive its entity.
        return t != null && owner.m_9236_().m_46467_() - t <= KEEP && e.m_6084_();
    }

    /** Live foes within {@code radius} of {@code centre}. */
    public List<LivingEntity> near(Vec3 centre, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        if (seen.isEmpty() || !(owner.m_9236_() instanceof ServerLevel level)) return out;
        long now = level.m_46467_();
        for (var en : seen.entrySet()) {
            // Entries that do not resolve to a LivingEntity here are skipped but stay in the map.
            // The distance is compared squared against radius².
            if (now - en.getValue() <= KEEP
                    && level.m_8791_(en.getKey()) instanceof LivingEntity l
                    && l.m_6084_() && l.m_20238_(centre) <= radius * radius) out.add(l);
        }
        return out;
    }

    public void clear() {
        seen.clear();
    }
}
