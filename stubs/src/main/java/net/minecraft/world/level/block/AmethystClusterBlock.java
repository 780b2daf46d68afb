// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.AmethystClusterBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class AmethystClusterBlock extends Block {
    /** FACING: the side it grows from. */
    public static final DirectionProperty f_152006_ = BlockStateProperties.f_61372_;

    /**
     * height and offset are ignored here; the game's block builds its facing-dependent shapes from
     * them.
     */
    public AmethystClusterBlock(int height, int offset, BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_152006_, Direction.UP).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_152006_, BlockStateProperties.f_61362_);
    }
}
