/*
 * Gives the catalyst two attacks. Right-click fires BladeSkills.mirrorBolt on the server, costs 1
 * durability and sets a 16-tick cooldown on both sides. The weapon skill runs mirrorVolley, and
 * its 160-tick cooldown and 3-durability cost apply only when the volley reports success.
 */
package com.melvadex.item;

import com.melvadex.item.skill.BladeSkills;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Mirror Catalyst: right-click fires a mirror bolt; its weapon skill is the Mirror Volley.
 * Both wear down the catalyst's durability.
 */
public class MirrorCatalystItem extends Item implements WeaponSkills.SkillWeapon {

    private static final int BOLT_COOLDOWN = 16;
    private static final int SKILL_COOLDOWN = 160;

    public MirrorCatalystItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer sp) {
            BladeSkills.mirrorBolt(sp);
            // The break callback plays the break animation for the hand that held the catalyst.
            stack.m_41622_(1, sp, p -> p.m_21190_(hand));
        }
        // Cooldown and swing run on the client too, so the client shows them at once.
        player.m_36335_().m_41524_(this, BOLT_COOLDOWN);
        player.m_6674_(hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public boolean useSkill(ServerPlayer player, ItemStack stack) {
        // A failed volley costs no durability and sets no cooldown, so it can be retried at once.
        if (BladeSkills.mirrorVolley(player, stack)) {
            player.m_36335_().m_41524_(this, SKILL_COOLDOWN);
            // The cost is charged to the main hand, so the break animation plays for that hand.
            stack.m_41622_(3, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
            return true;
        }
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.melvadex.mirror_catalyst.use").m_130940_(ChatFormatting.GRAY));
        SkillSwordItem.appendSkillTooltip(tooltip, "mirror_volley", SKILL_COOLDOWN, false);
    }
}
