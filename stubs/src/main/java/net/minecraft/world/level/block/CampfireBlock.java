// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.CampfireBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    /** LIT. */
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;

    /**
     * Minecraft's constructor also takes whether the fire spawns particles and how much fire
     * damage it deals, while this stub takes only the properties.
     */
    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_51227_, true).m_61124_(BlockStateProperties.f_61450_, false).m_61124_(BlockStateProperties.f_61362_, false).m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
        turnsFacing(BlockStateProperties.f_61374_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_51227_, BlockStateProperties.f_61450_, BlockStateProperties.f_61362_, BlockStateProperties.f_61374_);
    }
}
