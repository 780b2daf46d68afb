package com.melvadex.item;

import com.melvadex.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/**
 * A ward draught. Drinking it gives the effect it was made with for its number of ticks
 * (Rimeward and Emberward cut the cold or the fire that reaches the drinker).
 */
public class DraughtItem extends Item {

    private final RegistryObject<MobEffect> effect;
    private final int ticks;

    /** The effect is a registry object because it is registered after the items are made. */
    public DraughtItem(Properties properties, RegistryObject<MobEffect> effect, int ticks) {
        super(properties);
        this.effect = effect;
        this.ticks = ticks;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_) {
            entity.m_7292_(new MobEffectInstance(effect.get(), ticks, 0));
            level.m_5594_(null, entity.m_20183_(), ModSounds.ITEM_FLASK_DRINK.get(), SoundSource.PLAYERS, 1.0F, 1.1F);
        }
        if (!(entity instanceof Player player && player.m_7500_())) {
            stack.m_41774_(1);
        }
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        // the effect's name and how long it lasts, as a potion shows it
        ResourceLocation id = effect.getId();
        int seconds = ticks / 20;
        tooltip.add(Component.m_237115_("effect." + id.m_135827_() + "." + id.m_135815_())
                .m_7220_(Component.m_237113_(String.format(" (%d:%02d)", seconds / 60, seconds % 60)))
                .m_130940_(ChatFormatting.BLUE));
    }
}
