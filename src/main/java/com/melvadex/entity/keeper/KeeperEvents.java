/*
 * On the server, a right-click on a sealed fog gate looks for a keeper near the gate that passes
 * m_6084_ and is not dormant. If the player stands outside that keeper's room, it sends them
 * through the gate and cancels the click.
 */
package com.melvadex.entity.keeper;

import com.melvadex.block.FogGateBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets a player outside a sealed fog gate pass through it into the room of an awake keeper nearby.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KeeperEvents {

    private KeeperEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof FogGateBlock) || !state.m_61143_(FogGateBlock.SEALED)) {
            return;
        }
        Vec3 gate = Vec3.m_82539_(pos);
        // The search box is the gate's block grown by 40, 12 and 40.
        for (CryptKeeperEntity keeper : level.m_6443_(CryptKeeperEntity.class,
                new AABB(pos).m_82377_(40.0, 12.0, 40.0),
                k -> k.m_6084_() && !k.isDormant())) {
            Vec3 room = keeper.roomCentre();
            // only from the outside: the player is farther from the room than the gate is
            if (player.m_20182_().m_82557_(room) > gate.m_82557_(room)) {
                FogGateBlock.passThrough(player, level, pos, state);
                event.setCanceled(true);
                // Cancelling with SUCCESS stops the block's own handling of the click.
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            // The method returns after the first keeper found, whether or not the player passed,
            // so later keepers are never checked.
            return;
        }
    }
}
