// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.CandleBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike Minecraft's candle, nothing here adds candles on placement or snuffs a lit one when used.
 */
public class CandleBlock extends Block {
    /** CANDLES, 1..4. */
    public static final IntegerProperty f_152790_ = IntegerProperty.m_61631_("candles", 1, 4);
    /** LIT. */
    public static final BooleanProperty f_152791_ = BlockStateProperties.f_61443_;

    public CandleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_152790_, 1).m_61124_(f_152791_, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_152790_, f_152791_, BlockStateProperties.f_61362_);
    }
}
