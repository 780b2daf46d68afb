package com.melvadex.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Plain lore item; its tooltip is a localized line keyed on the item's description id.
 * {@code foil} gives the item an enchantment glint.
 */
public class LoreItem extends Item {

    private final boolean foil;

    public LoreItem(Properties properties) {
        this(properties, false);
    }

    public LoreItem(Properties properties, boolean foil) {
        super(properties);
        this.foil = foil;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // When foil is true the glint always shows; otherwise the inherited rule decides.
        return foil || super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Every subclass, MaskItem included, needs a lang entry for its description id plus
        // ".tooltip".
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
