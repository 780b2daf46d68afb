package com.melvadex.boss;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Protects the arena and observatory areas.
 *
 * <p>Non-creative players can't break or place blocks there, explosions leave
 * protected blocks alone, and filled buckets can't be poured into the arena.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArenaEvents {

    private ArenaEvents() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Creative players skip the protection check entirely.
        if (event.getPlayer().m_7500_()) return;
        if (!isProtected(sl, event.getPos())) return;
        event.setCanceled(true);
        warn(event.getPlayer());
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Placements by non-player entities are cancelled too, with no warning sent.
        if (!isProtected(sl, event.getPos())) return;
        // Creative players may still build here.
        if (event.getEntity() instanceof Player p && p.m_7500_()) return;
        event.setCanceled(true);
        if (event.getEntity() instanceof Player p) warn(p);
    }

    @SubscribeEvent
    public static void onExplode(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // The explosion still goes off; only protected positions are taken out of its block list.
        event.getAffectedBlocks().removeIf(pos -> isProtected(sl, pos));
    }

    /** Stops non-creative players pouring a filled bucket into the arena. */
    @SubscribeEvent
    public static void onPour(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        if (event.getEntity().m_7500_()) return;
        if (!(event.getItemStack().m_41720_() instanceof BucketItem bucket)) return;
        if (bucket.getFluid() == Fluids.f_76191_) return;   // empty buckets are let through
        // The fluid lands on the clicked block or on the one beside the clicked face.
        boolean bucketFilled = ArenaController.protectedAt(sl, event.getPos())
                || (event.getFace() != null
                && ArenaController.protectedAt(sl, event.getPos().m_121945_(event.getFace())));
        if (!bucketFilled) return;
        event.setCanceled(true);
        // The result is set as well as cancelling, so the interaction reports FAIL.
        event.setCancellationResult(InteractionResult.FAIL);
        warn(event.getEntity());
    }

    /**
     * A position counts as protected if either controller claims it.
     */
    private static boolean isProtected(ServerLevel sl, net.minecraft.core.BlockPos pos) {
        return ArenaController.protectedAt(sl, pos) || ObservatoryController.protectedAt(sl, pos);
    }

    /** Shown on the action bar rather than in chat. */
    private static void warn(Player p) {
        p.m_5661_(Component.m_237115_("message.melvadex.arena_protected")
                .m_130940_(ChatFormatting.RED), true);
    }
}
