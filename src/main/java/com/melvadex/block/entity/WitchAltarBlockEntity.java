/*
 * Binds one ArenaController to the altar block entity and routes everything to it. Player uses and
 * server ticks are passed straight through. The controller's state is stored under the Arena key
 * and loaded from there. The controller is told when the block entity is removed, so all arena
 * state lives in the controller and not in this class.
 */
package com.melvadex.block.entity;

import com.melvadex.boss.ArenaController;
import com.melvadex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Wires the altar's interaction and tick to its ArenaController. */
public class WitchAltarBlockEntity extends BlockEntity {

    /**
     * Final and built with this block entity, so each altar has exactly one controller, and load
     * fills it in place rather than replacing it.
     */
    private final ArenaController controller = new ArenaController(this);

    public WitchAltarBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.WITCH_ALTAR.get(), pos, state);
    }

    public ArenaController controller() { return controller; }

    /** Forwards a player's use of the altar to the controller. */
    public void onUse(ServerPlayer player, ServerLevel level, InteractionHand hand) {
        controller.onAltarUsed(player, level, hand);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WitchAltarBlockEntity altar) {
        // Client levels are skipped, so the controller only ticks on the server.
        if (level instanceof ServerLevel sl) {
            altar.controller.tick(sl);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Arena", controller.save());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        controller.load(tag.m_128469_("Arena"));
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Runs after the superclass step so the controller can react to the altar going away.
        controller.onRemoved();
    }
}
