/*
 * Sabre on the STARLESS tier whose state lives in the stack's tag: a Twin flag and two game-time
 * stamps, SkillAt and LungeAt, that ready checks against cooldowns. Sneak-use flips Twin on the
 * server. Plain use starts a long use that fires SaberSkills.lunge on release after at least 16
 * ticks. useSkill gates gravitySeize on its own cooldown. Twin changes the main-hand modifiers,
 * the swing pitch, the slash size and the tooltip.
 */
package com.melvadex.item;

import com.melvadex.item.skill.SaberSkills;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Perihelion — sable con la habilidad de agarre gravitatorio. Agachado y usado,
 * alterna el modo gemelo, que cambia el daño y la velocidad de ataque. Mantener
 * el uso pone en guardia; al soltar tras un rato, lanza una estocada.
 */
public class PerihelionItem extends SkillSwordItem {

    public static final String TWIN = "Twin";

    private static final int SKILL_COOLDOWN = 200;
    private static final int LUNGE_COOLDOWN = 50;

    public PerihelionItem(Properties props) {
        super(ModTiers.STARLESS, 5, -2.2f, props, "gravity_seize", SKILL_COOLDOWN,
                SaberSkills::gravitySeize, SaberSkills::passive);
    }

    public static boolean isTwin(ItemStack stack) {
        // Checks for a tag before reading it, so a stack without a tag counts as single mode.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TWIN);
    }

    private static boolean ready(ItemStack stack, Level level, String key, int cooldown) {
        // A missing key reads as 0, so a fresh stack is ready once game time reaches the cooldown;
        // with a stamp of 1000 and a cooldown of 200 it becomes ready at 1200.
        return level.m_46467_() - stack.m_41784_().m_128454_(key) >= cooldown;
    }

    @Override
    public boolean useSkill(ServerPlayer player, ItemStack stack) {
        // While recharging, only a grey action-bar message is sent and the skill does not run.
        if (!ready(stack, player.m_9236_(), "SkillAt", SKILL_COOLDOWN)) {
            player.m_5661_(Component.m_237115_("message.melvadex.skill_recharging")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // SkillAt is stamped and 2 durability spent only when the seize succeeds, so a failed
        // attempt costs neither cooldown nor durability.
        if (SaberSkills.gravitySeize(player, stack)) {
            stack.m_41784_().m_128356_("SkillAt", player.m_9236_().m_46467_());
            stack.m_41622_(2, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
            return true;
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) { // agachado: alterna el modo gemelo
            // Only the server flips the flag and plays the sound and message, so the toggle
            // happens once; the pitch is lower for twin (0.85) than for single (1.15).
            if (!level.f_46443_) {
                boolean twin = !isTwin(stack);
                stack.m_41784_().m_128379_(TWIN, twin);
                level.m_5594_(null, player.m_20183_(), ModSounds.ASTRARCH_IGNITE.get(),
                        SoundSource.PLAYERS, 1.0f, twin ? 0.85f : 1.15f);
                player.m_5661_(Component.m_237115_(twin
                        ? "message.melvadex.perihelion.twin"
                        : "message.melvadex.perihelion.single").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        player.m_6672_(hand); // guardia; al soltar, estocada
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public net.minecraft.world.item.UseAnim m_6164_(ItemStack stack) {
        return net.minecraft.world.item.UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int ticksLeft) {
        // Hold time is this maximum minus the ticks left: releasing with 71980 left gives 20,
        // which passes the 16-tick threshold.
        int held = this.m_8105_(stack) - ticksLeft;
        if (!level.f_46443_ && entity instanceof ServerPlayer player
                && held >= 16 && ready(stack, level, "LungeAt", LUNGE_COOLDOWN)) {
            // LungeAt is stamped before the lunge, so the 50-tick gate counts from this release.
            stack.m_41784_().m_128356_("LungeAt", level.m_46467_());
            SaberSkills.lunge(player, stack); // estocada al soltar
        }
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (entity.m_9236_() instanceof ServerLevel level && entity instanceof Player player
                && player.m_36403_(0.0f) > 0.5f) { // solo con el ataque casi cargado
            // Pitch is 1.2 in twin mode and 1.0 otherwise, plus a random part scaled by 0.2.
            level.m_5594_(null, entity.m_20183_(), ModSounds.ASTRARCH_SWING.get(),
                    SoundSource.PLAYERS, 0.8f, (isTwin(stack) ? 1.2f : 1.0f) + entity.m_217043_().m_188501_() * 0.2f);
            // The slash is centred at 62% of the entity's height and moved 0.4 along the vector
            // from m_20154_.
            Vec3 c = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.62, 0)
                    .m_82549_(entity.m_20154_().m_82490_(0.4));
            // Tilt is randomly 22 or -22; twin draws a larger slash, 2.7 and 200 instead of 2.3
            // and 150.
            Vfx.slash(level, c, entity.m_146908_(), entity.m_146909_() * 0.5f,
                    entity.m_217043_().m_188499_() ? 22f : -22f,
                    isTwin(stack) ? 2.7f : 2.3f, isTwin(stack) ? 200f : 150f, 0.7f)
                    .style(8)
                    .color(0xFFFF3038).color2(0xFF8A0A18).duration(8).send();
        }
        return false; // no cancela el golpe normal
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // In twin mode the main hand gets only these two modifiers: damage three below m_43299_
        // and a speed of -1.5 in place of the -2.2 passed to the constructor. Other slots and
        // single mode use the parent's set.
        if (slot == EquipmentSlot.MAINHAND && isTwin(stack)) {
            return ImmutableMultimap.<Attribute, AttributeModifier>builder()
                    .put(Attributes.f_22281_, new AttributeModifier(
                            f_41374_, "Weapon modifier", m_43299_() - 3.0,
                            AttributeModifier.Operation.ADDITION))
                    .put(Attributes.f_22283_, new AttributeModifier(
                            f_41375_, "Weapon modifier", -1.5,
                            AttributeModifier.Operation.ADDITION))
                    .build();
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Tag writes such as Twin, SkillAt, LungeAt and durability change the stack but not the
        // item, so they do not replay the re-equip animation.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The mode line comes first, then the parent's lines, then the guard and switch hints.
        tooltip.add(Component.m_237115_(isTwin(stack) ? "tooltip.melvadex.perihelion.twin"
                : "tooltip.melvadex.perihelion.single").m_130940_(ChatFormatting.RED));
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.melvadex.perihelion.guard")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237115_("tooltip.melvadex.perihelion.switch")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void initializeClient(java.util.function.Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return com.melvadex.client.renderer.SaberItemRenderer.instance();
            }
        });
    }
}
