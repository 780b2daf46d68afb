// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.ProjectileUtil: only what MelvaDex calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests for projectiles and looks: against blocks and against entity boxes. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult(shooter, from, to, search box, filter, max distance squared): the nearest entity in
     * the box (other than the shooter) whose box the ray from-to crosses, within the distance.
     */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter,
                                           double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 where = null;
        for (Entity e : shooter.m_9236_().m_6443_(Entity.class, box, e -> e != shooter && filter.test(e))) {
            // Every box grows by a fixed 0.3 here, while the game grows each box by that entity's
            // own pick radius.
            AABB b = e.m_20191_().m_82400_(0.3);
            Vec3 at = inside(b, from) ? from : clip(b, from, to);
            if (at == null) {
                continue;
            }
            double d = from.m_82557_(at);
            if (d < best || hit == null && d == 0.0) {
                best = d;
                hit = e;
                where = at;
            }
        }
        return hit == null ? null : new EntityHitResult(hit, where);
    }

    /** getEntityHitResult(level, projectile, from, to, box, filter): the nearest entity the path crosses. */
    @Nullable
    static EntityHitResult entityOnPath(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box,
                                        Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity e : level.m_6443_(Entity.class, box, e -> e != projectile && filter.test(e))) {
            AABB b = e.m_20191_().m_82400_(0.3);
            Vec3 at = inside(b, from) ? from : clip(b, from, to);
            if (at != null) {
                double d = from.m_82557_(at);
                if (d < best) {
                    best = d;
                    hit = e;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }

    /**
     * The hit along a projectile's motion this tick (getHitResultOnMoveVector): the first block from a clip,
     * or an entity crossed before it.
     */
    static HitResult hitOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(projectile.m_20184_());
        Level level = projectile.m_9236_();
        HitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                projectile));
        if (block.m_6662_() != HitResult.Type.MISS) {
            to = block.m_82450_();
        }
        AABB sweep = projectile.m_20191_().m_82369_(projectile.m_20184_()).m_82400_(1.0);
        EntityHitResult entity = entityOnPath(level, projectile, from, to, sweep, filter);
        return entity != null ? entity : block;
    }

    private static boolean inside(AABB b, Vec3 p) {
        return p.f_82479_ >= b.f_82288_ && p.f_82479_ <= b.f_82291_ && p.f_82480_ >= b.f_82289_
                && p.f_82480_ <= b.f_82292_ && p.f_82481_ >= b.f_82290_ && p.f_82481_ <= b.f_82293_;
    }

    /** Where the segment from-to first enters the box, or null (slab test). */
    @Nullable
    private static Vec3 clip(AABB b, Vec3 from, Vec3 to) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] mn = {b.f_82288_, b.f_82289_, b.f_82290_};
        double[] mx = {b.f_82291_, b.f_82292_, b.f_82293_};
        double t0 = 0.0;
        double t1 = 1.0;
        for (int a = 0; a < 3; a++) {
            if (Math.abs(d[a]) < 1.0E-12) {
                if (o[a] < mn[a] || o[a] > mx[a]) {
                    return null;
                }
            } else {
                double ta = (mn[a] - o[a]) / d[a];
                double tb = (mx[a] - o[a]) / d[a];
                t0 = Math.max(t0, Math.min(ta, tb));
                t1 = Math.min(t1, Math.max(ta, tb));
                if (t0 > t1) {
                    return null;
                }
            }
        }
        return new Vec3(o[0] + d[0] * t0, o[1] + d[1] * t0, o[2] + d[2] * t0);
    }

    /** rotateTowardsMovement(entity, rate): turns yaw and pitch towards the motion. */
    static void rotateTowardsMovement(Entity e, float rate) {
        Vec3 m = e.m_20184_();
        if (m.m_82556_() == 0.0) {
            return;
        }
        double h = Math.sqrt(m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_);
        float yaw = (float) (Math.atan2(m.f_82481_, m.f_82479_) * (180.0 / Math.PI)) + 90.0F;
        float pitch = (float) (Math.atan2(h, m.f_82480_) * (180.0 / Math.PI)) - 90.0F;
        // This eases from the current angles and wraps only yaw, while the game first sets the new
        // angles and then eases from the previous tick's yaw and pitch, wrapping both.
        float oldYaw = e.m_146908_();
        float oldPitch = e.m_146909_();
        while (yaw - oldYaw < -180.0F) {
            oldYaw -= 360.0F;
        }
        while (yaw - oldYaw >= 180.0F) {
            oldYaw += 360.0F;
        }
        e.m_146922_(oldYaw + (yaw - oldYaw) * rate);
        e.m_146926_(oldPitch + (pitch - oldPitch) * rate);
    }
}
