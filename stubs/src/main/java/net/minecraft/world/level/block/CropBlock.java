// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.CropBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock {
    /** AGE, 0..7. */
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    /**
     * Unlike the game's crop, this stub overrides neither randomTick growth nor the farmland-only
     * mayPlaceOn.
     */
    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52244_);
    }
}
