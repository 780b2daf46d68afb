/*
 * Shield item that lists OATH_CINDER and Items.f_42416_ as repair materials and defines
 * RIPOSTE_WINDOW as 9. Every stack gets the same item description key. The tooltip adds a gray
 * ".tooltip" line and a gold ".ability" line built from that key.
 */
package com.melvadex.item;

import com.melvadex.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class CrestShieldItem extends ShieldItem {

    public static final int RIPOSTE_WINDOW = 9;

    public CrestShieldItem(Properties properties) { super(properties); }

    @Override
    public boolean m_6832_(ItemStack shield, ItemStack with) {
        // Either match is enough for m_6832_ to accept the second stack.
        return with.m_150930_(ModItems.OATH_CINDER.get()) || with.m_150930_(Items.f_42416_);
    }

    @Override
    public String m_5671_(ItemStack stack) { return m_5524_(); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(m_5524_() + ".ability").m_130940_(ChatFormatting.GOLD));
    }
}
