/*
 * Item that acts as head equipment without being an armor item. It reports the HEAD slot and an
 * equip sound, and right-click goes to the inherited m_269277_ helper. Only in the head slot does
 * it add two flat attribute modifiers of 3.0 and 2.0. The tooltip adds two translated lines keyed
 * off the description id.
 */
package com.melvadex.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class HollowHelmItem extends Item implements Equipable {
    /**
     * Fixed UUIDs give each modifier the same identity every time the helm's attributes are
     * applied.
     */
    private static final UUID ARMOR = UUID.fromString("7f0c9a52-2f1e-4f57-9e0b-6a1d5f3b7c21");
    private static final UUID TOUGHNESS = UUID.fromString("0b6c1d7e-8a44-4b0f-b6a3-9d2e4c5f6a13");

    /**
     * Built once per item instance and shared by every stack, since the values do not depend on
     * the stack.
     */
    private final Multimap<Attribute, AttributeModifier> modifiers = ImmutableMultimap.<Attribute, AttributeModifier>builder()
            .put(Attributes.f_22284_, new AttributeModifier(ARMOR, "Hollow helm armor", 3.0, AttributeModifier.Operation.ADDITION))
            .put(Attributes.f_22285_, new AttributeModifier(TOUGHNESS, "Hollow helm toughness", 2.0, AttributeModifier.Operation.ADDITION))
            .build();

    public HollowHelmItem(Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public SoundEvent m_150681_() {
        return SoundEvents.f_11679_;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return m_269277_(this, level, player, hand);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Every other slot falls back to the default, so holding the helm gives no bonus; it must
        // be worn.
        return slot == EquipmentSlot.HEAD ? modifiers : super.m_7167_(slot);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Keys append a suffix to the description id, so an id of item.a.b yields item.a.b.tooltip
        // and item.a.b.ability.
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(m_5524_() + ".ability").m_130940_(ChatFormatting.GOLD));
    }
}
