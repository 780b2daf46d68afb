// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Equipable: only what MelvaDex calls.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item worn in an equipment slot; using it swaps it with what is worn there. */
public interface Equipable {
    /** getEquipmentSlot. */
    EquipmentSlot m_40402_();

    /** getEquipSound (the generic equip sound is not among the constants here, and nothing is heard). */
    default SoundEvent m_150681_() {
        return SoundEvents.f_11676_;
    }

    /**
     * swapWithEquipmentSlot: the held stack goes into the item's slot and what was worn there comes to the
     * hand (the hand is set here and the holder carries the same stack); the same item worn already fails.
     */
    default InteractionResultHolder<ItemStack> m_269277_(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = m_40402_();
        ItemStack worn = player.m_6844_(slot);
        if (!worn.m_41619_() && worn.m_41720_() == held.m_41720_() && worn.m_41613_() == held.m_41613_()) {
            return InteractionResultHolder.m_19100_(held);
        }
        ItemStack toHand = worn.m_41777_();
        player.m_8061_(slot, held.m_41777_());
        player.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, toHand);
        return InteractionResultHolder.m_19092_(toHand, level.f_46443_);
    }
}
