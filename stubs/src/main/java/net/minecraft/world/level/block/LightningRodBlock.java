// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LightningRodBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A lightning rod: FACING (all six). */
public class LightningRodBlock extends Block {
    public LightningRodBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
    }

    /**
     * The game's rod also has POWERED and WATERLOGGED, but this stub keeps only the facing.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61372_);
    }
}
