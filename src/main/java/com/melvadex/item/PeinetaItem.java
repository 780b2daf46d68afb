/*
 * Lore item that equips to the head: the slot getter always returns HEAD, and use is handed to the
 * Equipable helper m_269277_ with this item, level, player and hand.
 */
package com.melvadex.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * La Peineta. Objeto de lore que se equipa en la cabeza.
 */
public class PeinetaItem extends LoreItem implements net.minecraft.world.item.Equipable {

    public PeinetaItem(Properties props) {
        super(props, false);
    }

    @Override
    public net.minecraft.world.entity.EquipmentSlot m_40402_() {
        return net.minecraft.world.entity.EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return m_269277_(this, level, player, hand);
    }
}
