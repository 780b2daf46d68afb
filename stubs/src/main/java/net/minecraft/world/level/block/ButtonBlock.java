// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.ButtonBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ButtonBlock extends Block {
    private static final EnumProperty<AttachFace> FACE = EnumProperty.of("face", AttachFace.class);
    private static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    /**
     * The block set type, press ticks and arrow flag are ignored here, while Minecraft uses them
     * for click sounds, press duration and whether arrows press it.
     */
    public ButtonBlock(BlockBehaviour.Properties properties, BlockSetType type, int ticksToStayPressed, boolean arrowsCanPress) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH).m_61124_(FACE, AttachFace.WALL).m_61124_(POWERED, false));
        turnsFacing(BlockStateProperties.f_61374_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61374_, FACE, POWERED);
    }
}
