// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.CrossCollisionBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Fences and panes: a post with a connection flag per side (NORTH, east, south, west). */
public abstract class CrossCollisionBlock extends Block {
    static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
    static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
    static final BooleanProperty WEST = BooleanProperty.m_61465_("west");

    /**
     * Without getShape, rotate or mirror overrides, the outline stays a full cube and turns keep
     * the side flags, which the game swaps.
     */
    protected CrossCollisionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61368_, false).m_61124_(CrossCollisionBlock.EAST, false).m_61124_(CrossCollisionBlock.SOUTH, false).m_61124_(CrossCollisionBlock.WEST, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61368_, CrossCollisionBlock.EAST, CrossCollisionBlock.SOUTH, CrossCollisionBlock.WEST, BlockStateProperties.f_61362_);
    }
}
