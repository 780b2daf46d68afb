/*
 * A skill sword whose keybind skill casts the Rime Lance through SkillSwordItem with a 150-tick
 * cooldown. Right-clicking with the main hand starts a charge, and releasing it after at least 14
 * ticks casts the toll falls, scaled by the charge length. Both moves put the same item cooldown
 * on this item, so either one blocks the other until it expires. The main-hand attribute map adds
 * reach and is cached as in WatchmansBillItem.
 */
package com.melvadex.item;

import com.melvadex.item.skill.VigilSkills;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

/**
 * A skill blade with one block of extra reach in the main hand. The keybind
 * casts the Rime Lance; holding use long enough and releasing casts the
 * toll falls.
 */
public class WintersVigilItem extends SkillSwordItem {

    /**
     * This is a separate fixed UUID for this weapon's reach modifier.
     */
    private static final UUID REACH = UUID.fromString("0c3a8a54-6c1e-4f0b-9a7c-2b1d5e9f4a11");
    /** Rime Lance cooldown in ticks. */
    private static final int LANCE_COOLDOWN = 150;
    /** Toll falls cooldown in ticks. */
    private static final int FALL_COOLDOWN = 90;
    /** Minimum ticks of charge before a release casts the toll falls. */
    private static final int CHARGE = 14;
    private Multimap<Attribute, AttributeModifier> modifiers;

    public WintersVigilItem(Item.Properties props) {
        // The base is 5 damage and -2.8 attack speed on the VIGIL tier. The "rime_lance" key picks
        // the tooltip and skill text, and tollPassive runs on hits.
        super(ModTiers.VIGIL, 5, -2.8f, props, "rime_lance", LANCE_COOLDOWN, VigilSkills::rimeLance,
                VigilSkills::tollPassive);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // The cache ignores the stack, so every main-hand stack shares one map.
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        if (modifiers == null) {
            var b = ImmutableMultimap.<Attribute, AttributeModifier>builder();
            b.putAll(super.getAttributeModifiers(slot, stack));
            b.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH, "Staff reach", 1.0,
                    AttributeModifier.Operation.ADDITION));
            modifiers = b.build();
        }
        return modifiers;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The long use duration makes charge equal to the ticks held. For example, a release at
        // timeLeft 71980 gives a charge of 20.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Offhand use, or any use while the lance or falls cooldown is running, does not start a
        // charge.
        if (hand == InteractionHand.MAIN_HAND && !player.m_36335_().m_41519_(this)) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        int charge = m_8105_(stack) - timeLeft;
        // A charge under 14 ticks, for example 10, returns without casting and without setting a
        // cooldown.
        if (charge < CHARGE || !(entity instanceof ServerPlayer player)) return;
        VigilSkills.tollFalls(player, charge);
        player.m_36335_().m_41524_(this, FALL_COOLDOWN);
        // The true argument sends the swing to other players.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // The toll falls costs 3 durability, while the keybind skill costs 2.
        stack.m_41622_(3, player,
                p -> p.m_21190_(InteractionHand.MAIN_HAND));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The italic flavour line comes first, followed by the inherited skill block and then the
        // charge hint.
        tip.add(Component.m_237115_(this.m_5524_() + ".tooltip").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        super.m_7373_(stack, level, tip, flag);
        tip.add(Component.m_237115_(this.m_5524_() + ".charge").m_130940_(ChatFormatting.DARK_AQUA));
    }
}
