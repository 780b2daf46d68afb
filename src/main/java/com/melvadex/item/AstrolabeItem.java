/*
 * On use at a server level, fires a straight bolt up to REACH blocks and damages each target near
 * the line with ARC_DAMAGE. It then chains up to two hops, each to the nearest not yet hit target
 * within 6 of the last one, for LEAP_DAMAGE. Bolts, flash, sound and shake play before any damage.
 * The item then gets a 120 tick cooldown and loses one durability, even when nothing was hit.
 */
package com.melvadex.item;

import com.melvadex.item.skill.BladeSkills;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class AstrolabeItem extends Item {

    private static final int COOLDOWN = 120;
    private static final double REACH = 18.0;
    private static final float ARC_DAMAGE = 10f;
    private static final float LEAP_DAMAGE = 6f;

    public AstrolabeItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On a client level, or for a player that is not a ServerPlayer, the stack returns through
        // m_19090_ with no effect.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer p))
            return InteractionResultHolder.m_19090_(stack);

        Vec3 from = p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.6)).m_82520_(0, -0.25, 0);
        Vec3 end = from.m_82549_(p.m_20154_().m_82490_(REACH));
        BlockHitResult wall = server.m_45547_(new ClipContext(from, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Any block hit shortens the ray to the hit point, so targets behind a wall are not
        // tested.
        if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();

        Vec3 ab = end.m_82546_(from);
        List<LivingEntity> struck = new ArrayList<>();
        for (LivingEntity e : BladeSkills.targets(p, new AABB(from, end).m_82400_(1.5))) {
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            // u projects the body centre onto the ray as a fraction of its length; the Math.max
            // guard avoids dividing by zero for a zero-length ray. Example: a 10 long ray and a
            // centre 5 along it and 1 off gives u = 50/100 = 0.5 and a gap of 1. That is a hit if
            // 0.9 plus half the width, for width 0.6 1.2, is at least 1.
            double u = Mth.m_14008_(c.m_82546_(from).m_82526_(ab) / Math.max(0.0001, ab.m_82556_()), 0, 1);
            if (from.m_82549_(ab.m_82490_(u)).m_82554_(c) <= 0.9 + e.m_20205_() * 0.5) struck.add(e);
        }
        Vfx.bolt(server, from, end, 0.34f).duration(10).send();
        Vfx.flash(server, end, 1.8f).style(8).duration(8).send();
        server.m_5594_(null, p.m_20183_(), ModSounds.ASTRARCH_LIGHTNING_STRIKE.get(), SoundSource.PLAYERS, 1.2f, 1.2f);
        ScreenFx.shake(server, from, 0.6f, 5, 6.0);

        // done starts with every direct hit, so the chain never jumps back onto them.
        List<LivingEntity> done = new ArrayList<>(struck);
        for (LivingEntity e : struck) arc(p, e, ARC_DAMAGE);

        // The chain starts from the first entry in targets order and stops early when no unhit
        // candidate lies within 6 of the previous link.
        LivingEntity last = struck.isEmpty() ? null : struck.get(0);
        for (int hop = 0; hop < 2 && last != null; hop++) {
            LivingEntity prev = last;
            LivingEntity next = BladeSkills.targets(p, prev.m_20191_().m_82400_(6.0)).stream()
                .filter(e -> !done.contains(e))
                .min(Comparator.comparingDouble(e -> e.m_20280_(prev))).orElse(null);
            if (next == null) break;
            done.add(next);
            Vfx.bolt(server, prev.m_20182_().m_82520_(0, 1, 0), next.m_20182_().m_82520_(0, 1, 0), 0.22f)
                .p(4, 1f).duration(9).send();
            arc(p, next, LEAP_DAMAGE);
            last = next;
        }

        p.m_36335_().m_41524_(this, COOLDOWN);
        stack.m_41622_(1, p, x -> x.m_21190_(hand));
        return InteractionResultHolder.m_19096_(stack);
    }

    private static void arc(ServerPlayer p, LivingEntity e, float damage) {
        // Slowness-type effect m_19597_ (30 ticks, amplifier 1) is applied only when m_6469_
        // reports the damage took effect.
        if (e.m_6469_(p.m_269291_().m_269104_(p, p), damage)) e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
