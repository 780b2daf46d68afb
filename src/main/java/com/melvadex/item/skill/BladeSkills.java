/*
 * Blade weapon skills, each a static method that takes the player and the item stack and reports
 * whether it ran; captainsCharge is the only one that can return false. Area helpers pass the
 * entities in a box through canHit in targets, and every direct hit here goes through strike,
 * which deals damage, then the element rider from applyElement, then a horizontal shove. Skills
 * that last several ticks hand closures to SkillScheduler.later or every; these closures capture
 * the player and cast-time locals such as the hit-id set or the orb list, and each every-callback
 * returns true to stop. Passives only scale the LivingHurtEvent amount or apply riders, and
 * requiemPassive keeps its alternation in the stack's tag.
 */
package com.melvadex.item.skill;

import com.melvadex.entity.FrostSpikeEntity;
import com.melvadex.entity.projectile.CryoOrbEntity;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Active and passive skill implementations for the blade weapons. Delayed
 * parts run on the {@link SkillScheduler}, effects go through {@link Vfx}.
 *
 * <p>Element riders: Frost slows and freezes; Flame ignites; Lumen makes the
 * target glow.
 */
public final class BladeSkills {

    /** Damage element applied by a strike. */
    public static final int PHYSICAL = 0, FROST = 1, FLAME = 2, LUMEN = 3;

    /**
     * Holds static methods only, so instances are blocked.
     */
    private BladeSkills() {
    }

    /** True if {@code e} is something a player harmful ability may strike. */
    public static boolean canHit(ServerPlayer player, LivingEntity e) {
        // Each check is an early return; the OwnableEntity test compares the player's m_20148_ id
        // with the owner that owned.m_21805_() reports.
        if (e == player || !e.m_6084_() || e instanceof ArmorStand || e.m_7307_(player)) return false;
        if (e instanceof OwnableEntity owned && player.m_20148_().equals(owned.m_21805_())) return false;
        // Players follow their own rule and never reach the check below: they are hittable only if
        // m_7099_ allows it and both m_7500_ and m_5833_ are false.
        if (e instanceof Player other) return player.m_7099_(other) && !other.m_7500_() && !other.m_5833_();
        // Skips an entity whose m_146895_ is the player, and the entity returned by the player's
        // m_20202_.
        return e.m_146895_() != player && player.m_20202_() != e;
    }

    /** Living targets in {@code box} the attacker may strike. */
    public static List<LivingEntity> targets(ServerPlayer player, AABB box) {
        List<LivingEntity> out = new ArrayList<>();
        // The box test is only an axis-aligned overlap, so callers that need a radius or a cone
        // filter the result again.
        for (LivingEntity e : player.m_9236_().m_45976_(LivingEntity.class, box))
            if (canHit(player, e)) out.add(e);
        return out;
    }

    /** One blade strike: attack-scaled weapon damage + element effect + a shove. */
    public static void strike(ServerPlayer player, LivingEntity e, float mult, int element, double knockback) {
        // Scales the player's current attribute value by mult, e.g. an attribute of 8 with mult
        // 1.5 deals 12.
        float damage = (float) player.m_21133_(Attributes.f_22281_) * mult;
        // The rider and the shove apply only when m_6469_ returns true, so a rejected hit leaves
        // the target otherwise untouched.
        if (e.m_6469_(player.m_269291_().m_269075_(player), damage)) {
            applyElement(e, element);
            if (knockback > 0) {
                // Multiplying by (1, 0, 1) zeroes Y, leaving the horizontal direction from the
                // player to the target.
                Vec3 push = e.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                // No shove when the two are within 0.01 blocks horizontally (squared length
                // 1.0e-4), where normalizing has no usable direction.
                if (push.m_82556_() > 1.0e-4) {
                    push = push.m_82541_().m_82490_(knockback);
                    // Upward kick is 20% of knockback, e.g. knockback 1.2 pushes 1.2 horizontally
                    // and 0.24 up.
                    e.m_5997_(push.f_82479_, 0.20 * knockback, push.f_82481_);
                    e.f_19864_ = true;
                }
            }
        }
    }

    /** Element rider applied to a struck target. */
    public static void applyElement(LivingEntity e, int element) {
        switch (element) {
            case FROST -> {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1));
                // Adds 40 but caps the result at m_146888_() + 60, so repeated frost hits level
                // off: with a limit of 140, the value stops at 200.
                e.m_146917_(Math.min(e.m_146891_() + 40, e.m_146888_() + 60));
            }
            case FLAME -> e.m_20254_(4);
            case LUMEN -> e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0));
            // PHYSICAL and any unknown element apply nothing.
            default -> {
            }
        }
    }

    /**
     * Plays at the player's position; null is passed as the player argument.
     */
    private static void sound(ServerPlayer p, SoundEvent soundEvent, float volume, float pitch) {
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), soundEvent,
                SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Horizontal unit look vector; when the player looks almost straight up or down, the flat part
     * nearly vanishes, so it falls back to a yaw-only direction and reach doesn't shrink with
     * pitch.
     */
    private static Vec3 flatLook(ServerPlayer p) {
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        return flat.m_82556_() < 1.0e-4 ? Vec3.m_82498_(0, p.m_146908_()) : flat.m_82541_();
    }

    // =====================================================================
    //  LUMEN
    // =====================================================================

    /** Radiant Arc — radiant slash that hits a cone ahead. */
    public static boolean radiantArc(ServerPlayer p, ItemStack stack) {
        ServerLevel level = p.m_284548_();
        // Effect origin sits at 55% of the player's height, 1.2 blocks ahead on the flat look.
        Vec3 at = p.m_20182_().m_82520_(0, p.m_20206_() * 0.55, 0).m_82549_(flatLook(p).m_82490_(1.2));
        Vfx.slash(level, at, p.m_146908_(), 0F, 12F, 3.8F, 170F, 1.3F)
                .style(3).duration(12).send();
        Vfx.burst(level, at, 26, 0.30F, 1.2F, 12, 1)
                .color(0xFFFFD98A).send();
        sound(p, ModSounds.WEAPON_SWING_HEAVY.get(), 1.2F, 1.25F);
        sound(p, ModSounds.ITEM_LUMEN_CHIME.get(), 0.5F, 1.8F);
        // A 65° half-angle makes a 130° arc, 5.5 blocks long.
        for (LivingEntity e : cone(p, 5.5, 65))
            strike(p, e, 1.5F, LUMEN, 0.7);
        return true;
    }

    /** Sweeping cone of targets relative to flat look. */
    private static List<LivingEntity> cone(ServerPlayer p, double length, double halfAngleDeg) {
        Vec3 fwd = flatLook(p);
        List<LivingEntity> out = new ArrayList<>();
        // Candidates come from the player's box grown by length horizontally and by 2 vertically,
        // then are filtered by flat distance and angle.
        for (LivingEntity e : targets(p, p.m_20191_().m_82377_(length, 2.0, length))) {
            Vec3 to = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
            double d = to.m_82553_();
            // Drops targets nearly on top of the player, where there is no direction, and those
            // farther than length plus half their width, so a wide mob whose edge reaches the cone
            // still counts.
            if (d < 0.01 || d > length + e.m_20205_() * 0.5) continue;
            // Clamping keeps acos defined when rounding pushes the dot product past ±1; a target
            // 45° off forward gives a dot of 0.707 and angle 45, inside a 65° cone.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(to.m_82541_().m_82526_(fwd), -1, 1)));
            if (angle <= halfAngleDeg) out.add(e);
        }
        return out;
    }

    // =====================================================================
    //  FROST
    // =====================================================================

    /** Glacial Path — a line of ice spikes erupting along the look direction. */
    public static boolean glacialPath(ServerPlayer p, ItemStack stack) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = flatLook(p);
        Vec3 origin = p.m_20182_();
        float yaw = p.m_146908_();
        sound(p, ModSounds.WEAPON_FROST_SKILL.get(), 1.2F, 1.0F);
        Vfx.ring(level, origin.m_82520_(0, 0.06, 0), 0.3F, 2.6F, 0.6F)
                .style(0).duration(12).send();
        // One spike per tick along a straight line, alternately tilted left and right.
        for (int i = 0; i < 10; i++) {
            // Each lambda needs its own final copy of the loop index.
            final int step = i;
            // Spike i fires i ticks later, 1.8 + 1.4·i blocks ahead: the first at 1.8, the tenth
            // at 14.4; origin, dir and yaw were captured at cast time, so the line ignores later
            // movement.
            SkillScheduler.later(i, () -> {
                Vec3 at = origin.m_82549_(dir.m_82490_(1.8 + step * 1.4));
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        Mth.m_14107_(at.f_82479_), Mth.m_14107_(at.f_82481_));
                // If the heightmap surface is more than 4 blocks above or below the cast height,
                // the floored starting Y is used instead, so roofs and drops don't lift or sink
                // the line.
                if (Math.abs(y - origin.f_82480_) > 4) y = Mth.m_14107_(origin.f_82480_);
                // Even steps turn the spike +10°, odd steps −10°.
                FrostSpikeEntity spike = new FrostSpikeEntity(level,
                        new Vec3(at.f_82479_, y, at.f_82481_),
                        yaw + (step % 2 == 0 ? 10 : -10), p);
                level.m_7967_(spike);
                // Sound only on steps 0, 3, 6 and 9.
                if (step % 3 == 0)
                    level.m_6263_(null, at.f_82479_, y, at.f_82481_, ModSounds.BOSS_SPIKE_ERUPT.get(),
                            SoundSource.PLAYERS, 0.7F, 1.2F);
            });
        }
        return true;
    }

    // =====================================================================
    //  FLAME
    // =====================================================================

    /** Ashfall Leap — leap forward and slam into the ground on landing. */
    public static boolean ashfallLeap(ServerPlayer p, ItemStack stack) {
        Vec3 dir = flatLook(p);
        // Replaces current motion: 1.15 along the flat look and 0.78 upward.
        p.m_20334_(dir.f_82479_ * 1.15, 0.78, dir.f_82481_ * 1.15);
        p.f_19864_ = true;
        sound(p, ModSounds.WEAPON_FLAME_SKILL.get(), 1.2F, 0.9F);
        Vfx.trail(p.m_9236_(), p, 0.9F, 10).style(1).duration(30).send();
        // Cancel fall damage while airborne; slam on landing, in water, or on timeout.
        SkillScheduler.every(40, age -> {
            // Ends without a slam if either check fails.
            if (!p.m_6084_() || p.m_213877_()) return true;
            // Zeroing f_19789_ each tick while the task runs is how fall damage is cancelled.
            p.f_19789_ = 0;
            // The age ≥ 4 gate keeps ground contact right after the launch from slamming at once;
            // after that, the first of m_20096_, m_20069_ or age 38 slams once and stops.
            if (age >= 4 && (p.m_20096_() || p.m_20069_() || age >= 38)) {
                slam(p);
                return true;
            }
            return false;
        });
        return true;
    }

    private static void slam(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 c = p.m_20182_();
        Vfx.shockwave(level, c, 0.4F, 5.5F, 2F).style(1).duration(16).send();
        Vfx.pillar(level, c, 1.2F, 6F).style(1).duration(14).send();
        Vfx.burst(level, c.m_82520_(0, 0.4, 0), 50, 0.45F, 0.8F, 9, 1)
                .color(0xFFFF7A2E).send();
        ScreenFx.shake(level, c, 1.2F, 12, 16.0);
        sound(p, ModSounds.BOSS_METEOR_IMPACT.get(), 1.0F, 1.3F);
        // A 4.5-block distance check trims the box corners: a target at (4, 0, 4) lies inside the
        // box but is 5.66 away and is skipped.
        for (LivingEntity e : targets(p, new AABB(c, c).m_82377_(4.2, 2.5, 4.2)))
            if (e.m_20182_().m_82554_(c) <= 4.5) strike(p, e, 1.7F, FLAME, 1.0);
    }

    // =====================================================================
    //  PHYSICAL
    // =====================================================================

    /** Captain's Charge — dash along the look direction, striking each target in the path once. */
    public static boolean captainsCharge(ServerPlayer p, ItemStack stack) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = flatLook(p);
        Vec3 eye = p.m_146892_();
        // Ray from the eyes along the flat look for 7.5 blocks, against block colliders only,
        // ignoring fluids.
        BlockHitResult wall = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(dir.m_82490_(7.5)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // A clear path gives 7.5; a hit stops 0.8 short of it, floored at 0, e.g. a wall 4 blocks
        // away gives 3.2.
        double reach = wall.m_6662_() == HitResult.Type.MISS
                ? 7.5 : Math.max(0, wall.m_82450_().m_82554_(eye) - 0.8);
        // Reach under 1.5 fails the skill before any sound, effect or movement.
        if (reach < 1.5) return false;
        // Travels 1.9 per tick, rounded up, at least 2 ticks: reach 7.5 gives ceil(3.95) = 4,
        // reach 3.2 gives 2.
        int ticks = Math.max(2, (int) Math.ceil(reach / 1.9));
        // Shared across ticks by the closure so each entity id is struck at most once per dash.
        Set<Integer> hit = new HashSet<>();
        sound(p, ModSounds.BOSS_DASH.get(), 1.0F, 1.1F);
        Vfx.trail(level, p, 1.1F, 8).style(3).color(0xFFFFE0A0).duration(ticks + 8).send();
        // Invulnerable for the length of the dash.
        p.f_19802_ = Math.max(p.f_19802_, ticks + 4);
        SkillScheduler.every(ticks + 1, age -> {
            if (!p.m_6084_()) return true;
            // Every tick forces speed 1.9 along the cast direction and caps upward speed at 0.05,
            // keeping any falling speed.
            p.m_20334_(dir.f_82479_ * 1.9, Math.min(p.m_20184_().f_82480_, 0.05), dir.f_82481_ * 1.9);
            p.f_19864_ = true;
            // Contact box is the player's box grown by 1.3 horizontally and 0.5 vertically.
            for (LivingEntity e : targets(p, p.m_20191_().m_82377_(1.3, 0.5, 1.3)))
                if (hit.add(e.m_19879_())) {
                    strike(p, e, 1.5F, PHYSICAL, 1.2);
                    Vfx.flash(level, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 0.9F)
                            .style(3).duration(8).send();
                }
            if (age >= ticks) {
                // On the last tick horizontal speed drops to 30% so the dash doesn't carry full
                // momentum afterwards.
                p.m_20256_(p.m_20184_().m_82542_(0.3, 1, 0.3));
                p.f_19864_ = true;
                return true;
            }
            return false;
        });
        return true;
    }

    // =====================================================================
    //  DUAL-ELEMENT (Frost/Flame)
    // =====================================================================

    /** Rimefire Waltz — a frost spin, then a flame spin 8 ticks later. */
    public static boolean rimefireWaltz(ServerPlayer p, ItemStack stack) {
        ServerLevel level = p.m_284548_();
        // Frost spin at once with turn 0; the flame spin 8 ticks later runs only if m_6084_ still
        // holds.
        spin(p, FROST, 0);
        sound(p, ModSounds.BOSS_WALTZ_BELL.get(), 0.6F, 1.4F);
        SkillScheduler.later(8, () -> {
            if (p.m_6084_()) spin(p, FLAME, 1);
        });
        return true;
    }

    private static void spin(ServerPlayer p, int element, int turn) {
        ServerLevel level = p.m_284548_();
        Vec3 c = p.m_20182_();
        int style = element == FROST ? 0 : 1;
        // turn 1 raises the slash by 0.3, turns it 60° and flips its tilt from 10 to −10.
        Vfx.slash(level, c.m_82520_(0, 1.0 + turn * 0.3, 0), p.m_146908_() + turn * 60, 0F,
                turn == 0 ? 10F : -10F, 3.6F, 340F, 1.2F).style(style).duration(12).send();
        Vfx.ring(level, c.m_82520_(0, 0.06, 0), 0.5F, 4.2F, 0.7F).style(style).duration(12).send();
        Vfx.burst(level, c.m_82520_(0, 1.0, 0), 22, 0.32F, 1.4F,
                element == FROST ? 4 : 9,
                1).color(element == FROST ? 0xFFA6E8FF : 0xFFFF7A2E).send();
        sound(p, ModSounds.BOSS_SLASH.get(), 1.0F, element == FROST ? 1.2F : 0.9F);
        // No hit set is kept, so a target within 4.4 of both spin centres is struck by both.
        for (LivingEntity e : targets(p, p.m_20191_().m_82377_(4.2, 1.5, 4.2)))
            if (e.m_20182_().m_82554_(c) <= 4.4) strike(p, e, 1.25F, element, 0.5);
    }

    // =====================================================================
    //  HOMING ORBS
    // =====================================================================

    /** Mirror Volley — three orbs, launched in a staggered salvo. */
    public static boolean mirrorVolley(ServerPlayer p, ItemStack stack) {
        ServerLevel level = p.m_284548_();
        List<CryoOrbEntity> orbs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each orb receives its index 0, 1 or 2 and is spawned at once, before launch.
            CryoOrbEntity orb = new CryoOrbEntity(level, p, i, false);
            level.m_7967_(orb);
            orbs.add(orb);
        }
        sound(p, ModSounds.BOSS_FROST_CAST.get(), 0.8F, 1.5F);
        Vfx.decal(level, p.m_20182_().m_82520_(0, 0.05, 0), 1.8F, 4F).style(0)
                .duration(20).attach(p).send();
        // Orb j launches at age 10 + 4j (10, 14, 18) with pitch rising 0.08 each; the task ends at
        // 22, and an orb failing m_6084_ at its slot is never launched.
        SkillScheduler.every(30, age -> {
            for (int j = 0; j < orbs.size(); j++) {
                CryoOrbEntity orb = orbs.get(j);
                if (age == 10 + j * 4 && orb.m_6084_()) {
                    launch(p, orb);
                    sound(p, ModSounds.BOSS_ORB_LAUNCH.get(), 0.7F, 1.3F + j * 0.08F);
                }
            }
            return age >= 10 + orbs.size() * 4;
        });
        return true;
    }

    /** A single homing frost orb launched from just below eye height. */
    public static void mirrorBolt(ServerPlayer p) {
        CryoOrbEntity orb = new CryoOrbEntity(p.m_284548_(), p, 0, false);
        // Placed 0.3 below m_20188_ and launched right away, without the volley's delay.
        orb.m_6034_(p.m_20185_(), p.m_20188_() - 0.3, p.m_20189_());
        p.m_9236_().m_7967_(orb);
        launch(p, orb);
        sound(p, ModSounds.BOSS_ORB_LAUNCH.get(), 0.6F, 1.6F);
    }

    private static void launch(ServerPlayer p, CryoOrbEntity orb) {
        // Aims at the crosshair target within 32 blocks if there is one, otherwise along the raw
        // look vector, pitch included.
        LivingEntity target = lookTarget(p, 32.0);
        if (target != null) orb.launchAt(target);
        else orb.launchToward(p.m_20154_());
        Vfx.trail(p.m_9236_(), orb, 0.4F, 7).style(0).duration(100).send();
    }

    /** Living entity under the player's crosshair (or null). */
    private static LivingEntity lookTarget(ServerPlayer p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        // Search box is the player's box stretched along the look over the full range and inflated
        // by 1.5.
        AABB box = p.m_20191_().m_82369_(p.m_20154_().m_82490_(range)).m_82400_(1.5);
        EntityHitResult hit =
                ProjectileUtil.m_37287_(p, eye, end, box,
                        e -> e instanceof LivingEntity living && canHit(p, living), range * range);
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    // =====================================================================
    //  PASSIVES — fire from LivingHurtEvent (outgoing damage) for the attacker.
    // =====================================================================

    /** +40% damage against undead, which are also made to glow. */
    public static void lumenPassive(LivingHurtEvent event,
                                    ServerPlayer attacker, ItemStack stack) {
        // Multiplies the outgoing amount, e.g. 10 becomes 14, and adds a 60-tick effect.
        if (event.getEntity().m_6336_() == MobType.f_21641_) {
            event.setAmount(event.getAmount() * 1.4F);
            event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0));
        }
    }

    /** Every hit applies the Frost rider. */
    public static void rimePassive(LivingHurtEvent event,
                                   ServerPlayer attacker, ItemStack stack) {
        // Same Frost rider as a frost strike, including the capped counter.
        applyElement(event.getEntity(), FROST);
    }

    /** Hits on already-burning targets deal +20%; every hit ignites. */
    public static void emberPassive(LivingHurtEvent event,
                                    ServerPlayer attacker, ItemStack stack) {
        LivingEntity e = event.getEntity();
        // Checked before igniting, so the bonus applies only if m_6060_ was already true; 10
        // becomes 12.
        if (e.m_6060_()) event.setAmount(event.getAmount() * 1.2F);
        e.m_20254_(4);
    }

    /** Last stand: +25% damage at or below half health. */
    public static void oathPassive(LivingHurtEvent event,
                                   ServerPlayer attacker, ItemStack stack) {
        // A player at 10 of 20 qualifies, and 10 damage becomes 12.5.
        if (attacker.m_21223_() <= attacker.m_21233_() * 0.5F)
            event.setAmount(event.getAmount() * 1.25F);
    }

    /** Alternates Frost / Flame per hit. */
    public static void requiemPassive(LivingHurtEvent event,
                                      ServerPlayer attacker, ItemStack stack) {
        // The stored RimefireTurn flag is flipped before the rider, so consecutive hits alternate;
        // the value read picks this hit, with true meaning Flame.
        boolean flame = stack.m_41784_().m_128471_("RimefireTurn");
        stack.m_41784_().m_128379_("RimefireTurn", !flame);
        applyElement(event.getEntity(), flame ? FLAME : FROST);
        Entity e = event.getEntity();
        // Small burst at 60% of the target's height, with colour and style matching the element
        // applied.
        Vfx.burst(attacker.m_9236_(), e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 8, 0.15F, 0.3F,
                flame ? 9 : 4, 0)
                .color(flame ? 0xFFFF7A2E : 0xFFA6E8FF).send();
    }
}
