// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.ChestBlock: what Canvas.chest needs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** A single chest: horizontal FACING, a container that rolls its loot table when a player opens it. */
public class ChestBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RandomizableContainerBlockEntity(pos, state);
    }

    /** use: opening it unpacks its loot table (on the server). */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        return open(level, pos, player);
    }

    /** Opens the container at {@code pos}: its loot is rolled into it the first time (chest and barrel). */
    static InteractionResult open(Level level, BlockPos pos, Player player) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof RandomizableContainerBlockEntity container) {
            container.m_59640_(player);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
