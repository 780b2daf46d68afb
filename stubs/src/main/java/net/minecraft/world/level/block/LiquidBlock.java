// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LiquidBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    private final Fluid fluid;
    /** LEVEL, 0..15 (0 is a source). */
    public static final IntegerProperty f_54688_ = IntegerProperty.m_61631_("level", 0, 15);

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        m_49959_(f_49792_.m_61090_().m_61124_(f_54688_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54688_);
    }

    /**
     * This returns the fluid's m_76145_ state whatever LEVEL holds, whereas the game picks a fluid
     * state that matches LEVEL.
     */
    @Override
    public net.minecraft.world.level.material.FluidState m_5888_(BlockState state) {
        return fluid.m_76145_();
    }
}
