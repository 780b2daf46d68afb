// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.BannerBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BannerBlock extends Block {
    /** ROTATION, 0..15. */
    public static final IntegerProperty f_49007_ = IntegerProperty.m_61631_("rotation", 0, 15);

    /**
     * No dye colour here; the game's banner takes its colour in the constructor.
     */
    public BannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_49007_);
    }
}
