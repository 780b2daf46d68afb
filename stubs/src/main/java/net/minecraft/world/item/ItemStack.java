// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack: only what MelvaDex calls.
package net.minecraft.world.item;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A count of one item with its NBT tag (damage under "Damage", a custom name under display.Name, as the game
 * keeps them). The use and hit methods hand over to the item.
 */
public final class ItemStack {
    /** EMPTY: no item; every empty stack reads as air. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private static final String DAMAGE = "Damage";
    private static final String DISPLAY = "display";
    private static final String NAME = "Name";

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** getItem: air when empty. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** isEmpty. */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getCount. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount. */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** shrink. */
    public void m_41774_(int amount) {
        count -= amount;
    }

    /** split: takes up to {@code amount} off this stack into a new one. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_41777_();
        part.count = taken;
        m_41774_(taken);
        return part;
    }

    /** copy: an equal stack with its own tag. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /** is(item). */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** is(tag): whether the item's id is in the item tag. */
    public boolean m_204117_(TagKey<Item> itemTag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        return id != null && itemTag.contains(id);
    }

    /** getTag: null until something is stored. */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag. */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** hasTag. */
    public boolean m_41782_() {
        return tag != null && !tag.m_128456_();
    }

    /** getMaxDamage: the item's durability, 0 when it does not wear. */
    public int m_41776_() {
        return m_41720_().maxDamage();
    }

    /** getDamageValue. */
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_(DAMAGE);
    }

    /** setDamageValue. */
    public void m_41721_(int damage) {
        m_41784_().m_128405_(DAMAGE, Math.max(0, damage));
    }

    /**
     * hurtAndBreak: wears the stack by {@code amount} (not for a creative player); when it is worn out,
     * {@code onBroken} runs with the entity and the stack loses one item.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (m_41776_() <= 0 || entity.m_9236_().f_46443_ || entity instanceof Player player && player.m_7500_()) {
            return;
        }
        int damage = m_41773_() + amount;
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        } else {
            m_41721_(damage);
        }
    }

    /** getHoverName: the custom name when one is set, else the item's name for this stack (getName). */
    public Component m_41786_() {
        if (tag != null && tag.m_128469_(DISPLAY).m_128441_(NAME)) {
            return Component.Serializer.m_130701_(tag.m_128469_(DISPLAY).m_128461_(NAME));
        }
        return m_41720_().m_7626_(this);
    }

    /** setHoverName. */
    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = m_41784_().m_128469_(DISPLAY);
        if (name == null) {
            display.m_128473_(NAME);
        } else {
            display.m_128359_(NAME, Component.Serializer.m_130703_(name));
        }
        tag.m_128365_(DISPLAY, display);
        return this;
    }

    /** save: writes id, Count and tag into {@code out}. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128405_("Count", m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    /** of: the stack a {@link #m_41739_ save} wrote; empty for an unknown item. */
    public static ItemStack m_41712_(CompoundTag in) {
        Item read = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (read == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(read, in.m_128451_("Count"));
        if (in.m_128441_("tag")) {
            stack.tag = in.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    /** getUseDuration. */
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    /** getUseAnimation. */
    public UseAnim m_41780_() {
        return m_41720_().m_6164_(this);
    }

    /**
     * use: the item's use, unless the player's cooldown on it is still running (then it passes, as the game's
     * right-click does before asking the item).
     */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        if (player.m_36335_().m_41519_(m_41720_())) {
            return InteractionResultHolder.m_19098_(this);
        }
        return m_41720_().m_7203_(level, player, hand);
    }

    /** useOn: the item's use on a block, with the same cooldown check. */
    public InteractionResult m_41661_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player != null && player.m_36335_().m_41519_(m_41720_())) {
            return InteractionResult.PASS;
        }
        return m_41720_().m_6225_(context);
    }

    /** finishUsingItem: the stack the hand holds afterwards. */
    public ItemStack m_41671_(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** releaseUsing. */
    public void m_41674_(Level level, LivingEntity entity, int timeLeft) {
        m_41720_().m_5551_(this, level, entity, timeLeft);
    }

    /** onUseTick. */
    public void m_41731_(Level level, LivingEntity entity, int remaining) {
        m_41720_().m_5929_(level, entity, this, remaining);
    }

    /** inventoryTick. */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (!m_41619_()) {
            m_41720_().m_6883_(this, level, entity, slot, selected);
        }
    }

    /** hurtEnemy: the holder hit {@code target}. */
    public void m_41640_(LivingEntity target, Player attacker) {
        m_41720_().m_7579_(this, target, attacker);
    }

    /** interactLivingEntity. */
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) {
        return m_41720_().m_6880_(this, player, target, hand);
    }

    /**
     * Forge: whether a hit with this stack knocks down {@code shield} held by {@code entity}. Only axes do,
     * and neither the mod nor this stand-in has an axe.
     */
    public boolean canDisableShield(ItemStack shield, LivingEntity entity, LivingEntity attacker) {
        return false;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
