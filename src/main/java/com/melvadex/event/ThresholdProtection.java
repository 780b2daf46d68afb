package com.melvadex.event;

import com.melvadex.block.entity.TollstoneBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The fight's environment shield — the event side of {@link TollstoneBlockEntity}.
 * Non-creative players cannot break the fight's original blocks, blocks they place inside
 * the fight are recorded, and explosions leave the fight's blocks alone.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThresholdProtection {

    private ThresholdProtection() {}

    /** A player's death is reported to the fight they were in. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Deaths of non-player entities are not reported to any fight.
        if (event.getEntity() instanceof ServerPlayer player) TollstoneBlockEntity.fell(player);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only server levels are handled, since the fight lookup takes a ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Creative players may edit inside the fight.
        if (event.getPlayer().m_7500_()) return;

        // Positions outside every fight are left to normal breaking rules.
        TollstoneBlockEntity stone = TollstoneBlockEntity.fightAt(level, event.getPos());
        if (stone == null) return;
        // Only blocks placed during the fight may be broken.
        if (!stone.isBuild(event.getPos())) {
            // Cancelling the event leaves the block in place; the player only gets the message.
            event.setCanceled(true);
            event.getPlayer().m_5661_(Component.m_237115_("message.melvadex.threshold.floor")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only player placements are recorded; placements by other entities pass through
        // unrecorded.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_7500_()) return;

        // The replaced block, not the newly placed one, is what gets recorded at this position.
        TollstoneBlockEntity stone = TollstoneBlockEntity.fightAt(level, event.getPos());
        // Record what was already there, so the added blocks can be rolled back.
        if (stone != null) stone.recordBuild(event.getPos(), event.getBlockSnapshot().getReplacedBlock());
    }

    /** Explosions never destroy blocks inside a fight. */
    @SubscribeEvent
    public static void onDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only positions inside a fight are dropped from the list, so the explosion still happens
        // and still destroys blocks outside any fight.
        event.getAffectedBlocks().removeIf(pos -> TollstoneBlockEntity.fightAt(level, pos) != null);
    }
}
