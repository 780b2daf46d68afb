package com.melvadex.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A lore item that can be worn in the HEAD slot; using it swaps it with whatever is worn there.
 */
public class MaskItem extends LoreItem implements Equipable {

    public MaskItem(Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The slot comes from m_40402_, so changing HEAD there also changes where this swap puts
        // the mask.
        return m_269277_(this, level, player, hand);
    }
}
