// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.PinkPetalsBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class PinkPetalsBlock extends BushBlock {
    /** FACING. */
    public static final DirectionProperty f_271347_ = BlockStateProperties.f_61374_;
    /** AMOUNT, 1..4. */
    public static final IntegerProperty f_271373_ = BlockStateProperties.f_271526_;

    public PinkPetalsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_271347_, Direction.NORTH).m_61124_(f_271373_, 1));
        turnsFacing(f_271347_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_271347_, f_271373_);
    }
}
