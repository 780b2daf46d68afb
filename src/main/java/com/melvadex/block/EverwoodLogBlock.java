package com.melvadex.block;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * An everwood log (or wood) that an axe strips into the block it was given, keeping its axis.
 * The stripped block is taken as a supplier because it is registered after this one.
 */
public class EverwoodLogBlock extends RotatedPillarBlock {

    private final Supplier<Block> stripped;

    public EverwoodLogBlock(BlockBehaviour.Properties props, Supplier<Block> stripped) {
        super(props);
        this.stripped = stripped;
    }

    @Nullable
    @Override
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ToolAction action, boolean simulate) {
        if (action == ToolActions.AXE_STRIP) {
            return stripped.get().m_49966_().m_61124_(f_55923_, state.m_61143_(f_55923_));
        }
        return super.getToolModifiedState(state, context, action, simulate);
    }
}
