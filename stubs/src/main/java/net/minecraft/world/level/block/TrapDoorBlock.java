// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.TrapDoorBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    /** OPEN. */
    public static final BooleanProperty f_57514_ = BooleanProperty.m_61465_("open");
    /** HALF. */
    public static final EnumProperty<Half> f_57515_ = BlockStateProperties.f_61402_;
    private static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    /**
     * The BlockSetType is ignored and use does not open it, and the outline stays a full cube,
     * whereas the game's shape follows HALF, OPEN and the facing.
     */
    public TrapDoorBlock(BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_57514_, false).m_61124_(f_57515_, Half.BOTTOM).m_61124_(POWERED, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_57514_, f_57515_, POWERED, BlockStateProperties.f_61362_);
    }
}
