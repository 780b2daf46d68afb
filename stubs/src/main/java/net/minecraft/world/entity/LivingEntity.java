// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: only what MelvaDex calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.Multimap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;

/**
 * An entity with health from its attributes, damage with invulnerability ticks, armour and Forge's damage
 * events, death, effects, equipment, item use and gravity.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    /** Body yaw and last tick's (yBodyRot, yBodyRotO). */
    public float f_20883_;
    public float f_20884_;
    /** Head yaw and last tick's (yHeadRot, yHeadRotO). */
    public float f_20885_;
    public float f_20886_;
    /** Ticks of the hurt flash left (hurtTime) and its length (hurtDuration). */
    public int f_20916_;
    public int f_20917_;
    /** Ticks since death (deathTime). */
    public int f_20919_;
    /** Sideways, vertical and forward input (xxa, yya, zza). */
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private boolean dead;
    private float lastHurt;
    private float absorption;
    private boolean jumping;
    private float speed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    @Nullable
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;
    private boolean swinging;
    private int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.f_41583_);
            lastEquipment.put(slot, ItemStack.f_41583_);
        }
        this.f_19804_.m_135381_(DATA_HEALTH_ID, m_21233_());
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
    }

    /** createLivingAttributes: max health, knockback resistance, movement speed, armour and toughness. */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---- health ----------------------------------------------------------------------------------------

    /** getHealth. */
    public float m_21223_() {
        return this.f_19804_.m_135370_(DATA_HEALTH_ID);
    }

    /** setHealth, clamped to 0..max. */
    public void m_21153_(float health) {
        this.f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(m_21233_(), health)));
    }

    /** getMaxHealth. */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** getAbsorptionAmount: the absorption effect's extra hearts, which damage uses up before health. */
    public float m_6103_() {
        return absorption;
    }

    /** setAbsorptionAmount, never below zero. */
    public void m_7911_(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    /** heal. */
    public void m_5634_(float amount) {
        // The game first posts Forge's LivingHealEvent, which can cancel the heal or change the
        // amount; here the amount is used as given.
        float health = m_21223_();
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    /** isDeadOrDying. */
    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    // ---- attributes ------------------------------------------------------------------------------------

    /** getAttribute: null when the entity's type has no such attribute. */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    /** getAttributeValue. */
    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    /** getArmorValue. */
    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    // ---- damage ----------------------------------------------------------------------------------------

    /**
     * hurt: posts LivingAttackEvent, lets a raised shield take the hit (ShieldBlockEvent), honours the
     * invulnerability ticks (a stronger hit within them deals the difference), applies armour through
     * actuallyHurt, knocks back from the attacker and dies at zero health.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_() || dead) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) {
            return false;
        }
        // In the game a blocked hit also damages the shield and then carries on through the rest
        // of hurt, less the event's blocked damage; here it ends at once.
        if (amount > 0.0F && isDamageSourceBlocked(source)) {
            ShieldBlockEvent block = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) {
                Entity direct = source.m_7640_();
                if (direct instanceof LivingEntity attacker && direct == source.m_7639_()) {
                    attacker.m_147240_(0.5, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
                }
                return false;
            }
        }
        boolean fresh = true;
        // In the game damage tagged to bypass the cooldown skips this check; here every hit within
        // the ticks meets it.
        if (this.f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            m_6475_(source, amount - lastHurt);
            this.lastHurt = amount;
            fresh = false;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            m_6475_(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
            living.lastHurtMob = this;
        }
        if (attacker instanceof Player player) {
            this.lastHurtByPlayer = player;
            this.lastHurtByPlayerTime = 100;
        }
        if (fresh) {
            this.f_19864_ = true;
            Entity direct = source.m_7640_() != null ? source.m_7640_() : attacker;
            if (direct != null && direct != this) {
                double dx = direct.m_20185_() - m_20185_();
                double dz = direct.m_20189_() - m_20189_();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                m_147240_(0.4, dx, dz);
            }
        }
        // The game checks for a totem of undying in either hand before dying; this stub has no
        // such check.
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    private boolean isDamageSourceBlocked(DamageSource source) {
        if (!m_21254_()) {
            return false;
        }
        // The game never blocks damage tagged to bypass shields or arrows with piercing; this stub
        // blocks them too.
        Vec3 from = source.m_7270_();
        if (from == null) {
            return false;
        }
        Vec3 view = m_20252_(1.0F);
        Vec3 to = from.m_82546_(m_20182_());
        to = new Vec3(to.f_82479_, 0.0, to.f_82481_).m_82541_();
        return to.m_82526_(view) > 0.0;
    }

    /**
     * actuallyHurt: LivingHurtEvent (may change the amount), armour and resistance, the absorption amount
     * used up, LivingDamageEvent, then the health drops.
     */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        amount = armourReduced(source, amount);
        amount = resistanceReduced(source, amount);
        float soaked = Math.min(amount, m_6103_());
        m_7911_(m_6103_() - soaked);
        amount -= soaked;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        amount = damage.getAmount();
        if (amount != 0.0F) {
            m_21153_(m_21223_() - amount);
        }
    }

    /** getDamageAfterArmorAbsorb: the game's armour and toughness formula, skipped by #bypasses_armor. */
    private float armourReduced(DamageSource source, float amount) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_)) {
            return amount;
        }
        // The game also wears down the worn armour here; this stub leaves the armour untouched.
        float armour = m_21230_();
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0F + toughness / 4.0F;
        float g = Math.max(0.0F, Math.min(armour - amount / f, 20.0F));
        float cut = Math.max(armour / 5.0F, g);
        return amount * (1.0F - cut / 25.0F);
    }

    /** getDamageAfterMagicAbsorb: the resistance effect takes 20% per level. */
    private float resistanceReduced(DamageSource source, float amount) {
        // The game also skips resistance for damage tagged to bypass effects and then applies
        // protection enchantments; neither happens here.
        MobEffectInstance resistance = activeEffects.get(MobEffects.f_19606_);
        if (resistance == null) {
            return amount;
        }
        int level = (resistance.m_19564_() + 1) * 5;
        return Math.max(amount * (25 - level) / 25.0F, 0.0F);
    }

    /** setLastHurtByMob. */
    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    /** setLastHurtByPlayer: kills within 100 ticks count as the player's. */
    public void m_6598_(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = player == null ? 0 : 100;
    }

    /** canBeSeenAsEnemy: target goals skip entities that say no. */
    public boolean m_142066_() {
        return !m_20147_() && m_6097_();
    }

    /** Callers override it with false for their NPCs (isSensitiveToWater); the stand-in does not read it. */
    public boolean m_5801_() {
        return false;
    }

    /** Callers override it with true for their NPCs (canBeCollidedWith); the stand-in does not read it. */
    public boolean m_5789_() {
        return false;
    }

    /** Callers override it with false for their NPCs (shouldShowName); the stand-in does not read it. */
    public boolean m_6052_() {
        return m_8077_();
    }

    /** getLastHurtByMob. */
    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp. */
    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    /** getLastHurtMob. */
    @Nullable
    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    /** getKillCredit: the last player or mob that hurt it. */
    @Nullable
    public LivingEntity m_21232_() {
        if (lastHurtByPlayer != null) {
            return lastHurtByPlayer;
        }
        return lastHurtByMob;
    }

    /** knockback(strength, x, z): pushed away from (x, z), less with knockback resistance. */
    public void m_147240_(double strength, double dx, double dz) {
        // The game first posts Forge's LivingKnockBackEvent, which can cancel the push or change
        // its strength; this stub posts none.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) {
            return;
        }
        this.f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(dx, 0.0, dz).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_,
                m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** die: posts LivingDeathEvent (cancelling keeps it alive), drops its loot and takes the dying pose. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (m_213877_() || dead) {
            return;
        }
        // The game also awards kill score to the kill credit and lets the killer's killedEntity
        // hook skip the loot; neither happens here.
        this.dead = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living && killer != this) {
            living.lastHurtMob = this;
        }
        if (m_9236_() instanceof ServerLevel) {
            m_6668_(source);
        }
        m_20124_(Pose.DYING);
    }

    /** dropAllDeathLoot: the type's loot table ({@code <ns>:entities/<path>}), equipment and experience. */
    protected void m_6668_(DamageSource source) {
        net.minecraft.resources.ResourceLocation type = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(m_6095_());
        // The game drops loot only with the doMobLoot rule on, passes looting on and lets Forge's
        // LivingDropsEvent cancel the drops; this stub does none of these.
        if (m_9236_() instanceof ServerLevel level && level.m_7654_() != null && type != null) {
            var table = level.m_7654_().m_278653_().m_278676_(
                    new net.minecraft.resources.ResourceLocation(type.m_135827_(), "entities/" + type.m_135815_()));
            var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                    .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_, this)
                    .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, m_20182_())
                    .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81457_, source);
            if (lastHurtByPlayerTime > 0 && lastHurtByPlayer != null) {
                params.m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81456_, lastHurtByPlayer)
                        .m_287239_(lastHurtByPlayer.m_36336_());
            }
            for (ItemStack stack : table.m_287195_(params.m_287235_(
                    net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81415_))) {
                var item = new net.minecraft.world.entity.item.ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
                item.m_32010_(10);
                level.m_7967_(item);
            }
        }
        m_5907_();
        // In the game the doMobLoot rule and Forge's LivingExperienceDropEvent can also change or
        // stop the experience; this stub checks neither.
        if (m_9236_() instanceof ServerLevel level && lastHurtByPlayerTime > 0 && m_6149_()) {
            int xp = m_213860_();
            if (xp > 0) {
                ExperienceOrb.m_147082_(level, m_20182_(), xp);
            }
        }
    }

    /** dropEquipment. */
    protected void m_5907_() {
    }

    /** shouldDropExperience. */
    protected boolean m_6149_() {
        return true;
    }

    /** getExperienceReward. */
    public int m_213860_() {
        return 0;
    }

    /** isDeadOrDying for the tick: counts deathTime up and removes the body after 20 ticks (tickDeath). */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    public void m_6074_() {
        m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /** getMobType. */
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    // ---- effects ---------------------------------------------------------------------------------------

    /** addEffect: adds or strengthens an effect; its attribute modifiers apply at once. */
    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    /** addEffect(effect, source). */
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // canBeAffected is always true here; the game refuses regeneration and poison for undead
        // mobs and posts Forge's MobEffectEvent.Applicable and Added.
        if (!m_7301_(effect)) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            MobEffectInstance copy = new MobEffectInstance(effect);
            activeEffects.put(effect.m_19544_(), copy);
            copy.m_19544_().m_6385_(this, attributes, copy.m_19564_());
            return true;
        }
        if (old.m_19558_(effect)) {
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    /** canBeAffected. */
    public boolean m_7301_(MobEffectInstance effect) {
        return true;
    }

    /** hasEffect. */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** getActiveEffects. */
    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    /** removeEffect. */
    public boolean m_21195_(MobEffect effect) {
        // The game posts Forge's MobEffectEvent.Remove first, which can cancel the removal; this
        // stub always removes.
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) {
            return false;
        }
        effect.m_6386_(this, attributes, old.m_19564_());
        return true;
    }

    /** removeAllEffects. */
    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            m_21195_(effect);
        }
        return any;
    }

    private void tickEffects() {
        List<MobEffectInstance> expired = new ArrayList<>();
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!inst.m_19552_(this, () -> { })) {
                expired.add(inst);
            }
        }
        for (MobEffectInstance inst : expired) {
            if (activeEffects.get(inst.m_19544_()) == inst) {
                m_21195_(inst.m_19544_());
            }
        }
    }

    // ---- equipment and hands ----------------------------------------------------------------------------

    /** getItemBySlot. */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    /** setItemSlot. */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    /** getItemInHand. */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand. */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem. */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem. */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getMainArm. */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** broadcastBreakEvent(hand): the item broke (no sound or particles here). */
    public void m_21190_(InteractionHand hand) {
    }

    /** swing(hand, updateSelf). */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        this.swinging = true;
        this.swingTime = 0;
    }

    /** swing(hand). */
    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    /** Puts on or takes off the attribute modifiers of the items that changed slot. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot);
            ItemStack before = lastEquipment.get(slot);
            // The game compares stacks by contents, keeps copies and posts Forge's
            // LivingEquipmentChangeEvent; this stub compares the stack objects and posts nothing.
            if (now == before) {
                continue;
            }
            if (!before.m_41619_()) {
                applyItemModifiers(before, slot, false);
            }
            if (!now.m_41619_()) {
                applyItemModifiers(now, slot, true);
            }
            lastEquipment.put(slot, now);
        }
    }

    private void applyItemModifiers(ItemStack stack, EquipmentSlot slot, boolean add) {
        // Read from the item directly, so Forge's ItemAttributeModifierEvent, which the game posts
        // through the stack, never runs here.
        Multimap<Attribute, AttributeModifier> mods = stack.m_41720_().getAttributeModifiers(slot, stack);
        if (mods == null) {
            return;
        }
        for (Map.Entry<Attribute, AttributeModifier> e : mods.entries()) {
            AttributeInstance inst = attributes.m_22146_(e.getKey());
            if (inst == null) {
                continue;
            }
            inst.m_22120_(e.getValue().m_22209_());
            if (add) {
                inst.m_22118_(e.getValue());
            }
        }
    }

    // ---- using items -----------------------------------------------------------------------------------

    /** startUsingItem. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) {
            return;
        }
        this.useItem = stack;
        // The game lets Forge's LivingEntityUseItemEvent.Start change the duration or cancel the
        // use; here the item's own duration always applies.
        this.useItemRemaining = stack.m_41779_();
        this.usedHand = hand;
    }

    /** isUsingItem. */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** getUseItem. */
    public ItemStack m_21211_() {
        return useItem;
    }

    /** getUsedItemHand. */
    public InteractionHand m_7655_() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    /** getUseItemRemainingTicks. */
    public int m_21212_() {
        return useItemRemaining;
    }

    /** getTicksUsingItem. */
    public int m_21252_() {
        return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0;
    }

    /** isBlocking: raising an item whose use is BLOCK for at least 5 ticks. */
    public boolean m_21254_() {
        // Forge's version asks whether the item can do the shield-block tool action instead of
        // checking its use animation.
        return m_6117_() && useItem.m_41720_().m_6164_(useItem) == UseAnim.BLOCK && m_21252_() >= 5;
    }

    /** stopUsingItem. */
    public void m_5810_() {
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
        this.usedHand = null;
    }

    private void tickUsingItem() {
        if (!m_6117_()) {
            return;
        }
        if (m_21120_(m_7655_()) != useItem) {
            m_5810_();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0 && m_6117_()) {
            InteractionHand hand = m_7655_();
            ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
            m_5810_();
            m_21008_(hand, result);
        }
    }

    // ---- sight -----------------------------------------------------------------------------------------

    /** hasLineOfSight: no solid block between the eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        double dist = from.m_82554_(to);
        if (dist > 128.0) {
            return false;
        }
        // Samples about four points a block along the line and stops at any with a collision
        // shape; the game traces an exact ray clip between the eyes instead.
        int steps = (int) Math.ceil(dist * 4.0);
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            BlockPos pos = BlockPos.m_274561_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t, from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            BlockState state = m_9236_().m_8055_(pos);
            if (state != null && !state.m_60795_() && !state.m_60812_(m_9236_(), pos).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    /** getVisibilityPercent(looker): lower when invisible. */
    public double m_20968_(@Nullable Entity looker) {
        return m_20145_() ? 0.07 : 1.0;
    }

    /** canAttack(target). */
    public boolean m_6779_(LivingEntity target) {
        // The game also refuses player targets on Peaceful difficulty; this stub does not check
        // difficulty.
        return !(target instanceof Player p && (p.m_5833_() || p.m_7500_())) && target.m_6097_();
    }

    /** onClimbable. */
    public boolean m_6147_() {
        return false;
    }

    /** canBreatheUnderwater. */
    public boolean m_6040_() {
        return false;
    }

    // ---- rotation ---------------------------------------------------------------------------------------

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yaw) {
        this.f_20885_ = yaw;
    }

    @Override
    public void m_5618_(float yaw) {
        this.f_20883_ = yaw;
    }

    /** getSpeed. */
    public float m_6113_() {
        return speed;
    }

    /** setSpeed. */
    public void m_7910_(float speed) {
        this.speed = speed;
    }

    /** setJumping. */
    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    /** jumpFromGround. */
    protected void m_6135_() {
        Vec3 m = m_20184_();
        // Fixed 0.42 here; the game scales it by the block's jump factor, adds jump boost and a
        // sprint boost and posts Forge's LivingJumpEvent.
        m_20334_(m.f_82479_, 0.42, m.f_82481_);
        this.f_19812_ = true;
    }

    // ---- sounds (nothing is heard) -------------------------------------------------------------------

    /** getHurtSound. */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    /** getDeathSound. */
    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    /** getSoundVolume. */
    protected float m_6121_() {
        return 1.0F;
    }

    /** getVoicePitch. */
    public float m_6100_() {
        return 1.0F;
    }

    /** playStepSound. */
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    /** getStandingEyeHeight(pose, dims). */
    protected float m_6431_(Pose pose, EntityDimensions dims) {
        return dims.f_20378_ * 0.85F;
    }

    @Override
    protected final float m_6380_(Pose pose, EntityDimensions dims) {
        return m_6431_(pose, dims);
    }

    /** causeFallDamage: three blocks free, one point a block after. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // The game subtracts jump boost levels from the distance and posts Forge's LivingFallEvent
        // first; this stub does neither.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    @Override
    protected void m_7840_(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {
        // In the game the block landed on applies the fall, so blocks such as hay bales or slime
        // change it; here every landing uses this path.
        if (onGround && this.f_19789_ > 0.0F) {
            m_142535_(this.f_19789_, 1.0F, m_269291_().m_268989_());
        }
    }

    // ---- ticking ----------------------------------------------------------------------------------------

    /** tick: base tick, item use, hurt time, effects, equipment, then aiStep (movement and AI). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_213877_()) {
            return;
        }
        tickUsingItem();
        detectEquipmentUpdates();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
        }
        m_8107_();
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        if (!m_20096_() && Math.abs(m_20184_().f_82480_) < 1.0E-9) {
            this.f_20884_ = f_20883_;
        }
    }

    @Override
    public void m_6075_() {
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        super.m_6075_();
        // The game also counts down air with the eyes underwater and deals drowning damage; this
        // stub has no air supply.
        if (m_6084_() && m_5830_()) {
            m_6469_(m_269291_().m_269318_(), 1.0F);
        }
        if (this.f_20916_ > 0) {
            this.f_20916_--;
        }
        if (this.f_19802_ > 0) {
            this.f_19802_--;
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || this.f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (m_21224_() && m_9236_() != null) {
            m_6153_();
        }
        if (!m_9236_().f_46443_) {
            tickEffects();
        }
    }

    /** aiStep: the server AI (Mob), jumping, then travel by the input and motion. */
    public void m_8107_() {
        if (m_21224_()) {
            this.f_20900_ = 0.0F;
            this.f_20902_ = 0.0F;
        } else if (!m_9236_().f_46443_) {
            m_6140_();
        }
        // The game waits ten ticks between ground jumps and also jumps in water and lava; here it
        // jumps every grounded tick.
        if (jumping && m_20096_()) {
            m_6135_();
        }
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        if (!m_9236_().f_46443_) {
            for (Entity other : m_9236_().m_6443_(Entity.class, m_20191_(),
                    e -> e != this && e.m_6094_() && !e.m_5833_())) {
                m_7324_(other);
            }
        }
    }

    /** serverAiStep: mobs run their goals and controls here. */
    protected void m_6140_() {
    }

    /**
     * travel(input): turns the forward/strafe input into motion at the entity's speed, adds gravity (less with
     * slow falling) unless no-gravity, moves against the blocks and applies friction.
     */
    public void m_7023_(Vec3 input) {
        if (m_20159_()) {
            return; // a rider goes where its vehicle puts it
        }
        double gravity = 0.08;
        if (m_20184_().f_82480_ <= 0.0 && m_21023_(MobEffects.f_19591_)) {
            gravity = 0.01;
        }
        // Fixed to ordinary blocks here; the game multiplies 0.91 by the friction of the block
        // below, so ice and slime differ.
        float friction = m_20096_() ? 0.546F : 0.91F;
        float moveSpeed = m_20096_() ? m_6113_() * (0.21600002F / (0.546F * 0.546F * 0.546F)) : flyingSpeed();
        Vec3 motion = m_20184_().m_82549_(inputVector(input, moveSpeed, m_146908_()));
        if (m_6147_() && this.f_19862_) {
            motion = new Vec3(motion.f_82479_, 0.2, motion.f_82481_);
        }
        m_20256_(motion);
        moveAgainstBlocks(m_20184_());
        Vec3 after = m_20184_();
        double vy = after.f_82480_;
        // The game also applies levitation here and reads gravity from Forge's gravity attribute;
        // this stub uses fixed gravity and ignores levitation.
        if (!m_20068_()) {
            vy -= gravity;
        }
        m_20334_(after.f_82479_ * friction, vy * 0.98, after.f_82481_ * friction);
    }

    /** The acceleration in the air (the game's flying speed for living entities). */
    protected float flyingSpeed() {
        return 0.02F;
    }

    /** getInputVector: the input turned by the yaw and scaled to {@code speed}. */
    protected static Vec3 inputVector(Vec3 input, float speed, float yaw) {
        double len = input.m_82556_();
        if (len < 1.0E-7) {
            return Vec3.f_82478_;
        }
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        float sin = (float) Math.sin(yaw * ((float) Math.PI / 180F));
        float cos = (float) Math.cos(yaw * ((float) Math.PI / 180F));
        return new Vec3(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin);
    }

    /** lerpTo: client-side smoothing; here it moves at once. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** Entities pushing this one (doPush). */
    protected void m_7324_(Entity other) {
        other.m_7334_(this);
    }

    // ---- save and load ----------------------------------------------------------------------------------

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", f_20919_);
        // The game saves ActiveEffects as a list of effect compounds and also saves absorption,
        // attributes and the hurt-by timestamp; this layout differs.
        CompoundTag effects = new CompoundTag();
        for (MobEffectInstance inst : activeEffects.values()) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(inst.m_19544_());
            if (id != null) {
                effects.m_128365_(id.toString(), inst.m_19555_(new CompoundTag()));
            }
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("ActiveEffects")) {
            CompoundTag effects = tag.m_128469_("ActiveEffects");
            for (String key : effects.m_128431_()) {
                MobEffect effect = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS
                        .getValue(new net.minecraft.resources.ResourceLocation(key));
                if (effect != null) {
                    MobEffectInstance inst = MobEffectInstance.m_19560_(effect, effects.m_128469_(key));
                    activeEffects.put(effect, inst);
                    effect.m_6385_(this, attributes, inst.m_19564_());
                }
            }
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
    }
}
