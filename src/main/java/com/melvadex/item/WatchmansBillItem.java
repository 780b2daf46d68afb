/*
 * A sword that adds one block of entity reach when held in the main hand. It merges the reach
 * modifier into the sword's own main-hand modifiers and caches the merged map, so later calls
 * return the same object. It also adds a single grey tooltip line.
 */
package com.melvadex.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class WatchmansBillItem extends SwordItem {

    /**
     * The fixed UUID gives the reach modifier a stable identity each time the map is applied.
     */
    private static final UUID REACH = UUID.fromString("7c0e3f52-9a41-4d0b-8a57-2f6b1d9e4c31");
    /**
     * This is built on the first main-hand request and reused afterward.
     */
    private Multimap<Attribute, AttributeModifier> modifiers;

    public WatchmansBillItem(Tier tier, int damage, float speed, Item.Properties properties) { super(tier, damage, speed, properties); }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        if (modifiers == null) {
            // The sword's own damage and speed modifiers are kept, and reach gets a flat +1.0.
            modifiers = ImmutableMultimap.<Attribute, AttributeModifier>builder()
                    .putAll(super.m_7167_(slot))
                    .put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH, "Weapon modifier", 1.0,
                            AttributeModifier.Operation.ADDITION))
                    .build();
        }
        return modifiers;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_(this.m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
