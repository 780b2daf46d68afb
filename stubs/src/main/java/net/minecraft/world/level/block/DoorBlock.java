// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.DoorBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Unlike the game's door, use keeps the PASS default here rather than toggling OPEN, and the
 * outline stays a full cube whatever the facing or OPEN.
 */
public class DoorBlock extends Block {
    /** FACING. */
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    /** OPEN. */
    public static final BooleanProperty f_52727_ = BooleanProperty.m_61465_("open");
    /** HINGE. */
    public static final EnumProperty<DoorHingeSide> f_52728_ = EnumProperty.of("hinge", DoorHingeSide.class);
    private static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    /** HALF (upper or lower). */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.of("half", DoubleBlockHalf.class);

    /**
     * The BlockSetType is ignored, though the game takes the door's sounds from it and whether a
     * hand can open it.
     */
    public DoorBlock(BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false).m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(POWERED, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
        turnsFacing(f_52726_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, POWERED);
    }

    /** mirror: the facing mirrored and, as the door then opens the other way, its hinge on the other side. */
    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return mirror == Mirror.NONE ? state : super.m_6943_(state, mirror).m_61122_(f_52728_);
    }
}
