/*
 * Keeps the live hazard zones for a level in insertion order, oldest first, with ids counting up
 * from 1. add evicts the oldest zones at the cap and announces the new one to clients. tick drops
 * expired zones. at and covered answer position queries, while clearNear and clearAll remove zones
 * and send a clear effect. showTo replays zones that still have time left to one player.
 */
package com.melvadex.fight.zone;

import com.melvadex.fight.FightVfx;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.VfxPacket;
import com.melvadex.vfx.VfxKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class HazardZones {

    public record Zone(int id, Vec3 pos, float radius, int kind, long born, long until, Sprites sheet) {
        /**
         * Tests a vertical cylinder around pos. Height must be strictly between pos.y - 1.25 and
         * pos.y + 1.75; at pos.y = 64 that is 62.75 to 65.75.
         */
        public boolean holds(double x, double y, double z) {
            double dx = x - pos.f_82479_, dz = z - pos.f_82481_;
            return dx * dx + dz * dz <= radius * radius && y > pos.f_82480_ - 1.25 && y < pos.f_82480_ + 1.75;
        }
    }

    private final List<Zone> zones = new ArrayList<>();
    private final int cap;
    private int nextId = 1;

    public HazardZones(int cap) { this.cap = cap; }

    public int count() { return zones.size(); }

    /**
     * Returns the internal list itself, so changes made through it alter the stored zones.
     */
    public List<Zone> all() { return zones; }

    public Zone add(ServerLevel level, Vec3 pos, float radius, int life, int kind, Sprites sheet) {
        // Removes from the front, the oldest, until there is room. Each evicted zone gets its own
        // clear effect by id.
        while (zones.size() >= cap) {
            Zone old = zones.remove(0);
            FightVfx.zoneClear(level, old.pos, old.id, 0).send();
        }
        long now = level.m_46467_();
        // born and until use level time from m_46467_(). For now = 1000 and life = 200, until is
        // 1200 and tick removes the zone at 1200.
        Zone z = new Zone(nextId++, pos, radius, kind, now, now + life, sheet);
        zones.add(z);
        FightVfx.zone(level, pos, sheet, radius, z.id, life).send();
        return z;
    }

    public void tick(ServerLevel level) {
        if (zones.isEmpty()) return;
        long now = level.m_46467_();
        java.util.Iterator<Zone> it = zones.iterator();
        while (it.hasNext()) if (it.next().until <= now) it.remove();
    }

    @Nullable
    public Zone at(Vec3 feet, long now, int minAge) {
        // Scans newest first, so where zones overlap the most recently added one wins. A zone
        // counts only once now - born reaches minAge: born 1000 with minAge 10 qualifies from
        // 1010.
        for (int i = zones.size() - 1; i >= 0; i--) {
            Zone z = zones.get(i);
            if (now - z.born >= minAge && z.holds(feet.f_82479_, feet.f_82480_, feet.f_82481_)) return z;
        }
        return null;
    }

    @Nullable
    public Zone at(Entity entity, int graceTicks) {
        // Only entities for which m_20096_() or m_20069_() is true are checked. graceTicks serves
        // as minAge.
        if (!entity.m_20096_() && !entity.m_20069_()) return null;
        return at(entity.m_20182_(), entity.m_9236_().m_46467_(), graceTicks);
    }

    public boolean covered(Vec3 pos, float inset) {
        for (Zone z : zones) {
            double dx = pos.f_82479_ - z.pos.f_82479_, dz = pos.f_82481_ - z.pos.f_82481_;
            // Uses the radius shrunk by inset with a strict compare, plus a symmetric height band
            // of 1.5. Radius 3 with inset 1 covers points under 2 blocks away horizontally.
            if (dx * dx + dz * dz < (z.radius - inset) * (z.radius - inset)
                && Math.abs(pos.f_82480_ - z.pos.f_82480_) < 1.5) return true;
        }
        return false;
    }

    public int clearNear(ServerLevel level, Vec3 pos, double radius) {
        int removed = 0;
        java.util.Iterator<Zone> it = zones.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            double dx = pos.f_82479_ - z.pos.f_82479_, dz = pos.f_82481_ - z.pos.f_82481_;
            // Only the zone centre must fall within radius. A single clear effect with id -1
            // follows, and only if at least one zone was removed.
            if (dx * dx + dz * dz <= radius * radius) { it.remove(); removed++; }
        }
        if (removed > 0) FightVfx.zoneClear(level, pos, -1, (float) radius).send();
        return removed;
    }

    public void clearAll(ServerLevel level, Vec3 near) {
        if (!zones.isEmpty()) zones.clear();
        // The clear effect with radius 96 is sent even when no zones existed.
        FightVfx.zoneClear(level, near, -1, 96).send();
    }

    public void showTo(ServerLevel level, ServerPlayer player) {
        long now = level.m_46467_();
        for (Zone z : zones) {
            int left = (int) (z.until - now);
            // Zones with 10 or fewer ticks left are skipped. The sheet ordinal, radius and id
            // travel as floats alongside the remaining ticks.
            if (left <= 10) continue;
            CWNetwork.sendTo(player, new VfxPacket(VfxKind.PX_ZONE, z.pos.f_82479_, z.pos.f_82480_, z.pos.f_82481_, new float[]{z.sheet.ordinal(), z.radius, z.id}, -1, 0, left, -1, 0));
        }
    }
}
