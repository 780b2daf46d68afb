// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LadderBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class LadderBlock extends Block {
    /** FACING. */
    public static final DirectionProperty f_54337_ = BlockStateProperties.f_61374_;

    /**
     * Unlike the game's thin ladder, which needs a wall behind it, the outline here is a full cube
     * and canSurvive stays true.
     */
    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54337_, Direction.NORTH).m_61124_(BlockStateProperties.f_61362_, false));
        turnsFacing(f_54337_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54337_, BlockStateProperties.f_61362_);
    }
}
