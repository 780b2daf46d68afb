/*
 * A decorative horizontal block whose front faces the placer, with a scene index from 0 to 5 taken
 * from a fixed hash of where it is placed.
 */
package com.melvadex.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * 狩猎浮雕 —— 朝向放置者的装饰方块，scene 0-5 对应六幅不同画面。
 * 放置时按坐标哈希选取画面，不同位置的浮雕内容不一。
 */
public class HuntReliefBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty SCENE = IntegerProperty.m_61631_("scene", 0, 5);

    public HuntReliefBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state, facing north and scene 0, applies only when the block is not placed
        // by a player.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH).m_61124_(SCENE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, SCENE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos p = context.m_8083_();
        // The facing is the opposite of the placer's look, so the front turns toward them.
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(SCENE, Math.floorMod(p.m_123341_() * 3 + p.m_123342_() * 5 + p.m_123343_() * 7, 6));
    }
}
