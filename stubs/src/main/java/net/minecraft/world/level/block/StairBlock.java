// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.StairBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

/** Stairs: FACING, HALF, SHAPE and WATERLOGGED; {@code base} is the block they are made of. */
public class StairBlock extends Block {
    /** FACING. */
    public static final DirectionProperty f_56841_ = BlockStateProperties.f_61374_;
    /** HALF. */
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.f_61402_;
    /** SHAPE. */
    public static final EnumProperty<StairsShape> f_56843_ = EnumProperty.of("shape", StairsShape.class);
    private final java.util.function.Supplier<BlockState> base;

    public StairBlock(java.util.function.Supplier<BlockState> base, BlockBehaviour.Properties properties) {
        super(properties);
        this.base = base;
        turnsFacing(f_56841_);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM).m_61124_(f_56843_, StairsShape.STRAIGHT).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56841_, f_56842_, f_56843_, BlockStateProperties.f_61362_);
    }
}
