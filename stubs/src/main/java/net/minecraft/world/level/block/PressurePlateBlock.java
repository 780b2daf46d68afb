// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.PressurePlateBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PressurePlateBlock extends Block {
    private static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    /**
     * Sensitivity and BlockSetType are both ignored, though in the game the first decides which
     * entities press the plate.
     */
    public PressurePlateBlock(Sensitivity sensitivity, BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED);
    }

    /** What presses the plate. */
    public enum Sensitivity {
        EVERYTHING, MOBS
    }
}
