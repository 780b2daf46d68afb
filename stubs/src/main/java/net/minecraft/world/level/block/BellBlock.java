// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.BellBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * No block entity or use handler here; the game's bell is an entity block that rings when used.
 */
public class BellBlock extends Block {
    /** ATTACHMENT. */
    public static final EnumProperty<BellAttachType> f_49680_ = EnumProperty.of("attachment", BellAttachType.class);
    private static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    public BellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH).m_61124_(f_49680_, BellAttachType.FLOOR).m_61124_(POWERED, false));
        turnsFacing(BlockStateProperties.f_61374_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61374_, f_49680_, POWERED);
    }
}
