// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: only what MelvaDex calls.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: name, inventory (which holds the hands and armour), abilities, food, experience, item cooldowns
 * and the attack-strength timer.
 */
public abstract class Player extends LivingEntity {
    /** Experience level, progress into it and total points (experienceLevel, experienceProgress, totalExperience). */
    public int f_36078_;
    public float f_36080_;
    public int f_36079_;

    /** The player's inventory screen (inventoryMenu). */
    public final InventoryMenu f_36095_ = new InventoryMenu();

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private int attackStrengthTicker;
    private int shieldDisabledTicks;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    /** createAttributes: the living ones plus attack damage 1, speed 0.1, attack speed and luck. */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** getGameProfile: the player's id and name. */
    public GameProfile m_36316_() {
        return new GameProfile(m_20148_(), name);
    }

    /** The player's name as typed (getScoreboardName). */
    public String m_6302_() {
        return name;
    }

    /** getInventory. */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities. */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getFoodData. */
    public FoodData m_36324_() {
        return foodData;
    }

    /** getCooldowns. */
    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** isCreative: creative abilities (instabuild). */
    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    /** getLuck. */
    public float m_36336_() {
        return (float) m_21133_(Attributes.f_22286_);
    }

    /** canHarmPlayer(other). */
    public boolean m_7099_(Player other) {
        return true;
    }

    /** displayClientMessage(text, actionBar): nothing is shown on the plain player. */
    public void m_5661_(Component text, boolean actionBar) {
    }

    /** displayClientMessage(text, actionBar), as FxGallery names it. */
    public void displayClientMessage(Component text, boolean actionBar) {
        m_5661_(text, actionBar);
    }

    /** sendSystemMessage. */
    public void m_213846_(Component text) {
    }

    // ---- equipment lives in the inventory --------------------------------------------------------------

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.bySlot(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.setBySlot(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    /** drop(stack, includeThrower): an item entity at the player's eyes, thrown forward; null for an empty stack. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrower) {
            item.m_32052_(m_20148_());
        }
        item.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(item);
        return item;
    }

    /** giveExperiencePoints: adds points and levels up as the game counts them. */
    public void m_6756_(int points) {
        f_36079_ += points;
        f_36080_ += (float) points / m_36323_();
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * m_36323_();
            f_36078_++;
            f_36080_ /= m_36323_();
        }
    }

    /** getXpNeededForNextLevel. */
    public int m_36323_() {
        if (f_36078_ >= 30) {
            return 112 + (f_36078_ - 30) * 9;
        }
        return f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    /** getAttackStrengthScale(partialTick): 0 just after an attack, 1 when fully charged. */
    public float m_36403_(float partialTick) {
        float delay = (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0);
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / delay));
    }

    /**
     * attack(target): the host's "attack" action. Hits for the attack damage attribute (the held item's
     * modifiers are on it), scaled by the attack strength, as a player attack; knocks back and lets the held
     * item react (hurtEnemy).
     */
    public void m_5706_(Entity target) {
        if (!target.m_6097_() || target.m_7313_(this)) {
            return;
        }
        float scale = m_36403_(0.5F);
        float damage = (float) m_21133_(Attributes.f_22281_) * (0.2F + scale * scale * 0.8F);
        m_36334_();
        if (damage <= 0.0F) {
            return;
        }
        if (target.m_6469_(m_269291_().m_269075_(this), damage) && target instanceof LivingEntity living) {
            float yaw = m_146908_() * ((float) Math.PI / 180F);
            living.m_147240_(0.4, Math.sin(yaw), -Math.cos(yaw));
            ItemStack held = m_21205_();
            if (!held.m_41619_()) {
                held.m_41720_().m_7579_(held, living, this);
            }
        }
    }

    /** resetAttackStrengthTicker. */
    public void m_36334_() {
        this.attackStrengthTicker = 0;
    }

    /** disableShield(sprinting): the raised shield drops and cannot block for 5 seconds. */
    public void m_36384_(boolean sprinting) {
        this.shieldDisabledTicks = 100;
        m_5810_();
    }

    @Override
    public boolean m_21254_() {
        return shieldDisabledTicks <= 0 && super.m_21254_();
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        if (abilities.f_35934_ && !"genericKill".equals(source.m_19385_())) {
            return true;
        }
        return super.m_6673_(source);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            inventory.f_35974_.get(i).m_41666_(m_9236_(), this, i, i == inventory.f_35977_);
        }
        attackStrengthTicker++;
        if (shieldDisabledTicks > 0) {
            shieldDisabledTicks--;
        }
        if (!m_9236_().f_46443_ && m_6084_()) {
            foodData.m_38710_(this);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128365_("Inventory", inventory.save(new ListTag()));
        CompoundTag abilities = new CompoundTag();
        abilities.m_128379_("invulnerable", this.abilities.f_35934_);
        abilities.m_128379_("instabuild", this.abilities.f_35937_);
        tag.m_128365_("abilities", abilities);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.f_36080_ = tag.m_128457_("XpP");
        this.f_36079_ = tag.m_128451_("XpTotal");
        if (tag.m_128441_("foodLevel")) {
            foodData.m_38705_(tag.m_128451_("foodLevel"));
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        inventory.load(tag.m_128437_("Inventory", 10));
        CompoundTag abilities = tag.m_128469_("abilities");
        this.abilities.f_35934_ = abilities.m_128471_("invulnerable");
        this.abilities.f_35937_ = abilities.m_128471_("instabuild");
    }

    /** dropEquipment: a dead player drops all it carries (the host keeps no keepInventory rule). */
    @Override
    protected void m_5907_() {
        super.m_5907_();
        inventory.m_36071_();
    }
}
