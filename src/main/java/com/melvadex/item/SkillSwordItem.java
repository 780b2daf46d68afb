package com.melvadex.item;

import com.melvadex.client.ClientKeys;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * A sword whose keybind skill is bound to the weapon itself, so each blade
 * carries its own move at its own cooldown. {@link #useSkill} runs the move
 * server-side and puts the cooldown on the weapon.
 */
public class SkillSwordItem extends SwordItem implements WeaponSkills.SkillWeapon {

    /** Runs the move; caller handles cooldown + durability on success. */
    @FunctionalInterface
    public interface Skill {
        boolean perform(ServerPlayer player, ItemStack stack);
    }

    /** Fires when this weapon's wielder lands a hit. */
    @FunctionalInterface
    public interface Passive {
        void onHit(LivingHurtEvent event, ServerPlayer attacker, ItemStack weapon);
    }

    private final String key;
    private final int cooldown;
    private final Skill skill;
    @Nullable private final Passive passive;

    public SkillSwordItem(Tier tier, int damage, float speed, Item.Properties props,
                          String skillKey, int cooldownTicks, Skill skill, @Nullable Passive passive) {
        super(tier, damage, speed, props);
        this.key = skillKey;
        this.cooldown = cooldownTicks;
        this.skill = skill;
        this.passive = passive;
    }

    @Override
    public boolean useSkill(ServerPlayer player, ItemStack stack) {
        // Cooldown and 2 durability are charged only when the move reports success. A failed move
        // costs nothing and can be retried at once.
        if (skill.perform(player, stack)) {
            player.m_36335_().m_41524_(this, cooldown);
            // The break callback names the main hand, the only hand WeaponSkills dispatches from.
            stack.m_41622_(2, player,
                    p -> p.m_21190_(InteractionHand.MAIN_HAND));
            return true;
        }
        return false;
    }

    /** The on-hit passive, or null if this weapon has none. */
    @Nullable
    public Passive passive() {
        return passive;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        appendSkillTooltip(tooltip, this.key, this.cooldown, this.passive != null);
    }

    /** Shared skill info block. */
    static void appendSkillTooltip(List<Component> tooltip, String key, int cooldown, boolean hasPassive) {
        // All lang keys come from key: "rime_lance" reads skill.melvadex.rime_lance, its ".desc",
        // and passive.melvadex.rime_lance.
        tooltip.add(Component.m_237110_("tooltip.melvadex.skill",
                        Component.m_237115_("skill.melvadex." + key))
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(" [" + skillKeyName() + "]").m_130940_(ChatFormatting.DARK_GRAY)));
        tooltip.add(Component.m_237115_("skill.melvadex." + key + ".desc").m_130940_(ChatFormatting.GRAY));
        // Ticks at 20 per second, rounded half-up to whole seconds. Example: 150 ticks shows "8".
        tooltip.add(Component.m_237110_("tooltip.melvadex.cooldown", String.format("%.0f", cooldown / 20.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        if (hasPassive) {
            tooltip.add(Component.m_237115_("passive.melvadex." + key).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /** The client skill keybind's current name, or "R" where no client name is available. */
    static String skillKeyName() {
        // The client-only call keeps ClientKeys unloaded on a dedicated server, where it yields
        // null.
        String name = DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> () -> ClientKeys.skillKeyName());
        return name == null ? "R" : name;
    }
}
