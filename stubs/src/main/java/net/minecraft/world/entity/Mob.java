// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob: only what MelvaDex calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

/**
 * A living entity with a mind: goal and target selectors that run by priority, a target, move, look, jump
 * and body controls, and a navigation that heads for where it is sent.
 */
public abstract class Mob extends LivingEntity {
    /** The controls and the navigation (moveControl, jumpControl, navigation, lookControl). */
    protected MoveControl f_21342_;
    protected JumpControl f_21343_;
    protected PathNavigation f_21344_;
    protected LookControl f_21365_;
    /** Goals and target goals (goalSelector, targetSelector). */
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    /** Experience dropped when a player kills it (xpReward). */
    protected int f_21364_;

    private final BodyRotationControl bodyRotationControl;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean leftHanded;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21343_ = new JumpControl(this);
        this.bodyRotationControl = m_7560_();
        this.f_21344_ = m_6037_(level);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    /** createMobAttributes: the living attributes plus follow range 16 and attack knockback. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    /** registerGoals. */
    protected void m_8099_() {
    }

    /** createNavigation: ground navigation unless overridden. */
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /** createBodyControl. */
    protected BodyRotationControl m_7560_() {
        return new BodyRotationControl(this);
    }

    /** getLookControl. */
    public LookControl m_21563_() {
        return f_21365_;
    }

    /** getMoveControl. */
    public MoveControl m_21566_() {
        return f_21342_;
    }

    /** getJumpControl. */
    public JumpControl m_21569_() {
        return f_21343_;
    }

    /** getNavigation. */
    public PathNavigation m_21573_() {
        return f_21344_;
    }

    /** getTarget. */
    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget. */
    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** setSpeed: also the forward input (zza), as mobs walk at their speed. */
    @Override
    public void m_7910_(float speed) {
        super.m_7910_(speed);
        this.f_20902_ = speed;
    }

    /** isAggressive: set by attack goals in the game; here, having a target. */
    public boolean m_5912_() {
        return target != null;
    }

    /** setPersistenceRequired. */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** setLeftHanded. */
    public void m_21559_(boolean left) {
        this.leftHanded = left;
    }

    @Override
    public HumanoidArm m_5737_() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    /** setPathfindingMalus. */
    public void m_21441_(BlockPathTypes type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    /** removeWhenFarAway(distance). */
    public boolean m_6785_(double distance) {
        return true;
    }

    /** shouldDespawnInPeaceful. */
    protected boolean m_8028_() {
        return false;
    }

    /**
     * checkDespawn, as the game's (the host runs it each tick under {@code -Dhost.spawning=natural}): gone on
     * peaceful when it should be; else, unless persistence-required, with its nearest player beyond 128 blocks,
     * or beyond 32 by a 1 in 800 chance, when {@link #m_6785_} agrees. With no player in the level it stays.
     */
    public void m_6043_() {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL && m_8028_()) {
            m_146870_();
            return;
        }
        Player nearest = persistenceRequired ? null : m_9236_().m_45930_(this, -1.0);
        if (nearest == null) {
            return;
        }
        double d = nearest.m_20280_(this);
        if (d > 128.0 * 128.0 && m_6785_(d) || d > 32.0 * 32.0 && f_19796_.m_188503_(800) == 0 && m_6785_(d)) {
            m_146870_();
        }
    }

    /** checkSpawnRules: light is not simulated, so, as for a monster's placement, it is always dark enough. */
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        return true;
    }

    /** finalizeSpawn: the mob's spawn-time setup; returns the group data passed on. */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return data;
    }

    /** checkSpawnObstruction. */
    public boolean m_6914_(LevelReader level) {
        return true;
    }

    /** getAmbientSound (nothing is heard here). */
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    /**
     * Callers override it with false for mobs that must not wander off their post (shouldStayCloseToLeashHolder);
     * the stand-in does not read it.
     */
    protected boolean m_6125_() {
        return true;
    }

    /** getAmbientSoundInterval. */
    public int m_8100_() {
        return 80;
    }

    /** getMaxHeadXRot. */
    public int m_8132_() {
        return 40;
    }

    /** getMaxHeadYRot. */
    public int m_8085_() {
        return 75;
    }

    /** mobInteract. */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        return m_6071_(player, hand);
    }

    /** canBeLeashed. */
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public int m_213860_() {
        return f_21364_;
    }

    /** customServerAiStep: the mob's own server step, after the goals. */
    protected void m_8024_() {
    }

    /**
     * serverAiStep: target goals, goals, navigation, the mob's own step, then the move, look and jump
     * controls.
     */
    @Override
    protected void m_6140_() {
        if (noAi) {
            return;
        }
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_())) {
            target = null;
        }
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_213877_() && !noAi) {
            bodyRotationControl.m_8121_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        tag.m_128379_("NoAI", noAi);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.leftHanded = tag.m_128471_("LeftHanded");
        this.noAi = tag.m_128471_("NoAI");
    }
}
