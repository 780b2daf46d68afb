// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.CakeBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A cake: BITES. */
public class CakeBlock extends Block {
    /**
     * Nothing here overrides use, while Minecraft's cake loses a bite when used.
     */
    private static final IntegerProperty BITES = BlockStateProperties.f_61412_;

    public CakeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(BITES, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BITES);
    }
}
