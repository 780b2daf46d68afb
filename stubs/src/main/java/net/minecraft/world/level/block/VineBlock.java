// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.VineBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    private static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    private static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
    private static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
    private static final BooleanProperty WEST = BooleanProperty.m_61465_("west");

    /**
     * This stub overrides no rotate, mirror, shape or random tick, all of which the game's vine
     * has.
     */
    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(UP, false).m_61124_(BlockStateProperties.f_61368_, false).m_61124_(EAST, false).m_61124_(SOUTH, false).m_61124_(WEST, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(UP, BlockStateProperties.f_61368_, EAST, SOUTH, WEST);
    }

    /** getPropertyForFace: the flag for the vine on that side (none below). */
    public static BooleanProperty m_57883_(Direction side) {
        switch (side) {
            case UP:
                return UP;
            case NORTH:
                return BlockStateProperties.f_61368_;
            case EAST:
                return EAST;
            case SOUTH:
                return SOUTH;
            case WEST:
                return WEST;
            // DOWN throws here, whereas the game's lookup gives null for it.
            default:
                throw new IllegalArgumentException("no vine face " + side);
        }
    }
}
