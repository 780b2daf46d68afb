package com.melvadex.item;

import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Aldric's gear reacting to blocks and hits. The Broken Crest counters the attacker
 * on a quick block; the Hollow Helm answers a deep wound with a burst of embers that
 * throws nearby enemies back.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KnightGear {

    /**
     * Holds only static event handlers and is never instantiated.
     */
    private KnightGear() {
    }

    /** Broken Crest: counters the attacker when the block lands soon after the crest is raised. */
    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        LivingEntity holder = event.getEntity();
        ItemStack using = holder.m_21211_();
        // Client levels and any other shield stop here, so the counter, tags and effects run on
        // the server only.
        if (!(holder.m_9236_() instanceof ServerLevel level) || !using.m_150930_(ModItems.BROKEN_CREST.get())) {
            return;
        }
        // Only a block made within 14 ticks of raising the crest counts.
        int raisedFor = using.m_41779_() - holder.m_21212_();
        long nowTick = level.m_46467_();
        // With 1000 stored, tick 1039 is refused and tick 1040 may counter again.
        if (raisedFor > 14 || nowTick - holder.getPersistentData().m_128454_(ANSWERED) < 40L) {
            return; // at most one counter per holder every 40 ticks
        }
        // A source that is not living, is the holder itself, or fails m_6084_ ends here. The
        // cooldown is left unspent because the tick is stored only after this check.
        if (!(event.getDamageSource().m_7640_() instanceof LivingEntity attacker) || attacker == holder || !attacker.m_6084_()) {
            return;
        }
        // The cooldown is written only once every check has passed, so refused blocks never start
        // it.
        holder.getPersistentData().m_128356_(ANSWERED, nowTick);

        // The hit point is taken before the knockback moves the attacker, at 60% of its height;
        // e.g. 1.8 tall gives 1.08 up.
        Vec3 hitAt = attacker.m_20182_().m_82520_(0, attacker.m_20206_() * 0.6, 0);
        attacker.m_6469_(level.m_269111_().m_269104_(holder, holder), 5.0F);
        if (!attacker.m_5825_()) {
            attacker.m_20254_(4);
        }
        // Knock the attacker away from the holder horizontally.
        Vec3 out = attacker.m_20182_().m_82546_(holder.m_20182_()).m_82542_(1, 0, 1);
        // Below a squared length of 1.0E-4 the two stand within 0.01 blocks horizontally, and
        // normalizing would be unstable. The direction then comes from the holder's m_146908_
        // instead.
        out = out.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, holder.m_146908_()) : out.m_82541_();
        // The components are negated; this is what pushes the attacker along out, away from the
        // holder.
        attacker.m_147240_(1.0, -out.f_82479_, -out.f_82481_);
        attacker.f_19864_ = true;

        // The effects sit 0.7 blocks from the holder toward the attacker, at 65% of the holder's
        // height.
        Vec3 at = holder.m_20182_().m_82549_(out.m_82490_(0.7)).m_82520_(0, holder.m_20206_() * 0.65, 0);
        Vfx.flash(level, at, 1.3F).color(PALE).color2(EMBER).duration(7).send();
        Vfx.burst(level, at, 18, 0.45F, 0.25F, 1, 0).color(PALE).send();
        Vfx.burst(level, hitAt, 12, 0.2F, 0.4F, 9, 0).color(EMBER).send();
        level.m_5594_(null, holder.m_20183_(), ModSounds.ALDRIC_BLOCK.get(), SoundSource.PLAYERS, 1.2F, 1.25F);
        if (holder instanceof ServerPlayer pl) {
            pl.m_5661_(Component.m_237115_("message.melvadex.crest_answer").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** Hollow Helm: bursts into embers on a deep but non-lethal wound (server). */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity wearer = event.getEntity();
        ItemStack head = wearer.m_6844_(EquipmentSlot.HEAD);
        // At LOWEST priority the amount is the one other handlers left, and canceled hits never
        // trigger the helm.
        if (event.isCanceled() || !(wearer.m_9236_() instanceof ServerLevel level) || !head.m_150930_(ModItems.HOLLOW_HELM.get())) {
            return;
        }
        // Only wounds that leave the wearer alive at or below 30% health count.
        float after = wearer.m_21223_() - event.getAmount();
        if (after <= 0 || after > wearer.m_21233_() * 0.30F) {
            return; // lethal/light hits don't trigger
        }
        // The gate runs after the health test, so only a qualifying wound spends the cooldown.
        if (!gate(level, wearer, head.m_41720_())) {
            return;
        }
        // Both effects last 160 ticks at amplifier 0.
        wearer.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160, 0));
        wearer.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 160, 0));
        wearer.m_20095_();

        // Local shockwave knocking nearby enemies back.
        Vec3 c = wearer.m_20182_();
        // The search box is the wearer's box grown 4 blocks sideways and 2 vertically.
        for (LivingEntity e : level.m_45976_(LivingEntity.class, wearer.m_20191_().m_82377_(4, 2, 4))) {
            if (e != wearer && e instanceof Enemy && e.m_6084_()) {
                Vec3 out = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                // Wearer facing plays no part here; an enemy standing exactly on the wearer is
                // pushed along +z.
                out = out.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : out.m_82541_();
                // Strength 1.2 is stronger than the crest's 1.0.
                e.m_147240_(1.2, -out.f_82479_, -out.f_82481_);
                e.f_19864_ = true;
                if (!e.m_5825_()) {
                    e.m_20254_(3);
                }
            }
        }
        Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.4F, 5.0F, 1.2F).color(EMBER).color2(NIGHT).duration(12).send();
        Vfx.burst(level, c.m_82520_(0, 1.0, 0), 40, 0.4F, 0.5F, 2, 0).color(EMBER).send();
        Vfx.flash(level, c.m_82520_(0, 1.6, 0), 1.6F).color(PALE).color2(EMBER).duration(10).send();
        level.m_5594_(null, wearer.m_20183_(), ModSounds.ALDRIC_IGNITE.get(), SoundSource.PLAYERS, 1.2F, 1.2F);
        if (wearer instanceof ServerPlayer pl) {
            pl.m_5661_(Component.m_237115_("message.melvadex.helm_ember").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** Helm cooldown: the item cooldown for players, a stored game tick for other wearers. */
    private static boolean gate(ServerLevel level, LivingEntity wearer, Item item) {
        // Players use the item cooldown keyed on the Item, so every Hollow Helm stack shares it.
        // Other wearers use a stored game tick.
        if (wearer instanceof Player pl) {
            if (pl.m_36335_().m_41519_(item)) {
                return false;
            }
            // Checking and starting the cooldown happen together, so a true result must always be
            // followed by the burst.
            pl.m_36335_().m_41524_(item, HELM_COOLDOWN);
            return true;
        }
        long nowTick = level.m_46467_();
        if (nowTick - wearer.getPersistentData().m_128454_(HELM_EMBER) < HELM_COOLDOWN) {
            return false;
        }
        wearer.getPersistentData().m_128356_(HELM_EMBER, nowTick);
        return true;
    }

    /**
     * These are keys in entity persistent data; renaming them drops cooldowns already stored.
     */
    private static final String ANSWERED = "cw_crest_answered";
    private static final String HELM_EMBER = "cw_helm_ember";
    private static final int EMBER = 0xFFFF7A2E;
    private static final int PALE = 0xFFFFE2A0;
    private static final int NIGHT = 0xFFA01C12;
    /**
     * 1800 ticks is 90 seconds at 20 ticks per second.
     */
    private static final int HELM_COOLDOWN = 1800;
}
