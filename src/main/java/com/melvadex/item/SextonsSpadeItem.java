/*
 * Sword on the AURELITE tier with the gravedig skill on a 240 cooldown that also digs like a
 * shovel. Blocks in tag f_144283_ mine at the tier's 7.5 and pass m_8096_, while other blocks fall
 * back to the parent. SHOVEL_DIG is reported as supported.
 */
package com.melvadex.item;

import com.melvadex.item.skill.CryptSkills;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Pala del Sacristán. */
public class SextonsSpadeItem extends SkillSwordItem {

    public SextonsSpadeItem(Properties props) {
        super(ModTiers.AURELITE, 8, -3.1f, props, "gravedig", 240,
                CryptSkills::gravedig, CryptSkills::passive);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        return state.m_204336_(BlockTags.f_144283_)
                ? ModTiers.AURELITE.m_6624_() : super.m_8102_(stack, state);
    }

    @Override
    public boolean m_8096_(BlockState state) {
        return state.m_204336_(BlockTags.f_144283_) || super.m_8096_(state);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) {
        return action == net.minecraftforge.common.ToolActions.SHOVEL_DIG || super.canPerformAction(stack, action);
    }
}
