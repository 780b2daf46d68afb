package com.melvadex.block.entity;

import com.melvadex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of a fog gate; it holds no data of its own.
 */
public class FogGateBlockEntity extends BlockEntity {
    /**
     * No saved fields, so nothing is written or read beyond the base data.
     */
    public FogGateBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FOG_GATE.get(), pos, state);
    }
}
