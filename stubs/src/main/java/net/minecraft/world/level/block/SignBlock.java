// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.SignBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.WoodType;

/** A standing sign: a block entity with text, no collision. */
public class SignBlock extends Block implements EntityBlock {
    private static final IntegerProperty ROTATION = IntegerProperty.m_61631_("rotation", 0, 15);

    /**
     * The game's SignBlock is abstract and keeps ROTATION on StandingSignBlock, but here one
     * concrete class carries it, and the WoodType is ignored.
     */
    public SignBlock(BlockBehaviour.Properties properties, WoodType type) {
        super(properties.m_60910_());
        m_49959_(f_49792_.m_61090_().m_61124_(ROTATION, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ROTATION);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }

    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level,
                                                              BlockPos pos,
                                                              net.minecraft.world.phys.shapes.CollisionContext ctx) {
        return Block.m_49796_(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);
    }
}
