package com.melvadex.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Dispatches the skill keybind to the weapon held in the main hand, unless that weapon is on cooldown. */
public final class WeaponSkills {

    private WeaponSkills() {}

    /** A held weapon's keybind move; {@code true} = it went off. Implementations own cooldown and durability. */
    public interface SkillWeapon {
        boolean useSkill(ServerPlayer player, ItemStack stack);
    }

    public static void trigger(ServerPlayer player) {
        // Spectators and dead players cannot fire skills.
        if (player.m_5833_() || !player.m_6084_()) return;
        ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
        if (mainHand.m_41720_() instanceof SkillWeapon weapon) {
            // The cooldown is checked per item, so each blade's cooldown is separate. Whether the
            // skill went off is ignored here.
            if (!player.m_36335_().m_41519_(mainHand.m_41720_())) {
                weapon.useSkill(player, mainHand);
            }
        }
    }
}
