/*
 * Short-lived ground spike: on the server it hits the living entities in a box around it once,
 * then removes itself, while clients only play the eruption animation. The second constructor sets
 * position, yaw and caster. Each tick advances age, fires strike when age reaches STRIKE_TICK and
 * removes the entity once age passes LIFETIME_TICKS. strike gathers targets, damages each one,
 * slows those whose damage lands, then sends a burst and a ring effect.
 */
package com.melvadex.entity;

import com.melvadex.registry.ModEntities;
import com.melvadex.vfx.Vfx;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Frost ground-spike.
 *
 * <p>Plays the {@code erupt} clip, deals damage at ~0.1s into the
 * eruption, slows everyone caught, and despawns.
 */
public class FrostSpikeEntity extends Entity implements GeoEntity {

    private static final RawAnimation ERUPT = RawAnimation.begin().thenPlay("animation.frost_spike.erupt");

    /**
     * At 20 ticks per second, 24 ticks is 1.2 s, and strike tick 2 is the roughly 0.1 s named in
     * the class comment.
     */
    private static final int    LIFETIME_TICKS = 24;
    private static final int    STRIKE_TICK    = 2;
    private static final float  DAMAGE         = 5f;
    /**
     * Horizontal half-width of the hit box; strike fixes the vertical half-height at 2.0.
     */
    private static final double HIT_RADIUS     = 1.4;
    private static final int    SLOW_TICKS     = 50;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Null when the type-only constructor builds the spike; strike then skips the ally filter and
     * uses a damage source built from this entity.
     */
    private LivingEntity caster;
    private int age;

    public FrostSpikeEntity(EntityType<? extends FrostSpikeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public FrostSpikeEntity(Level level, Vec3 pos, float yaw, LivingEntity caster) {
        this(ModEntities.FROST_SPIKE.get(), level);
        this.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.caster = caster;
    }

    @Override
    public void m_8119_() {
        // Age advances on both sides, but only the server strikes and removes; the equality test
        // means the strike fires exactly once, on the second tick.
        age++;
        if (m_9236_().f_46443_) return;
        if (age == STRIKE_TICK) strike();
        if (age > LIFETIME_TICKS) m_146870_();
    }

    private void strike() {
        if (!(m_9236_() instanceof ServerLevel s)) return;
        Vec3 c = m_20182_();
        // A zero-size box at the centre, grown by 1.4 each way horizontally and 2.0 vertically,
        // gives a 2.8 × 4.0 × 2.8 block area.
        AABB box = new AABB(c, c).m_82377_(HIT_RADIUS, 2.0, HIT_RADIUS);
        // Excludes the caster and, when there is one, keeps only entities that pass
        // caster.m_6779_; with no caster, every living entity in the box is a target.
        List<LivingEntity> hits = s.m_6443_(LivingEntity.class, box,
                e -> e != caster && (caster == null || caster.m_6779_(e)));
        for (LivingEntity e : hits) {
            // The slow below depends on this result, so a target whose hurt call returns false
            // takes no slow.
            boolean landed = caster != null
                    ? e.m_6469_(caster.m_269291_().m_269333_(caster), DAMAGE)
                    : e.m_6469_(m_269291_().m_269425_(), DAMAGE);
            if (landed) {
                // Amplifier 1 is the effect's second level, lasting 50 ticks (2.5 s).
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_TICKS, 1));
            }
        }
        // Layered eruption: a tinted shockwave burst and a slab ring on
        // the ground, so the impact reads as ground-contact rather than
        // a free-floating burst.
        int quartz = 0xFFA6E8FF; // pale-blue tint
        Vfx.burst(s, c.m_82520_(0, 0.3, 0), 10, 0.3f, 0.4f, 4, 2).color(quartz).send();
        Vfx.ring (s, c.m_82520_(0, 0.06, 0), 0.2f, 1.8f, 0.4f).style(0).duration(10).send();
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks, so the clip starts at once; setAndContinue keeps requesting it
        // for the spike's whole life.
        controllers.add(new AnimationController<>(this, "erupt", 0, this::eruptController));
    }

    private PlayState eruptController(AnimationState<FrostSpikeEntity> state) {
        return state.setAndContinue(ERUPT);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
