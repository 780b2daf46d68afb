package com.melvadex.block;

import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Starlight Tear: a crystal block that players collect by using it.
 * Each collected position is recorded as a player flag.
 */
public class StarlightTearBlock extends Block {

    /** Small crystal outline. */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 2, 5, 11, 13, 11);

    public StarlightTearBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only reports success, and collection happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Non-server players or levels skip collection but still get CONSUME.
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) collect(sp, sl, pos, state);
        return InteractionResult.CONSUME;
    }

    /**
     * Collects the tear: removes the block and gives it to the player as an item, dropped
     * if the inventory is full. The first collection at this position records a flag and
     * shows a title with the number of tears found so far; the effects and sound play every time.
     */
    public static void collect(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        // The block is cleared without drops, and the item is handed over by hand below.
        level.m_7471_(pos, false);
        ItemStack tear = new ItemStack(state.m_60734_().m_5456_());
        // When the inventory cannot take the whole stack, whatever is left in it is dropped at the
        // player.
        if (!player.m_150109_().m_36054_(tear)) player.m_36176_(tear, false);

        AureliaPlayerData data = PlayerDataEvents.get(player);
        // The flag key comes from the coordinates, e.g. (10, 64, -3) gives "tear_10_64_-3".
        String key = "tear_" + pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
        // A repeat collection at the same spot gives the item and effects but no title and no
        // count change.
        if (!data.flag(key)) {
            data.setFlag(key);
            // This counts after setFlag, so the number shown includes this tear.
            int found = data.countFlags("tear_");

            ScreenFx.title(player, 5, Component.m_237115_("title.melvadex.tear_found"),
                    Component.m_237110_("title.melvadex.tear_found.sub", found), 70);
        }
        // Effects centre on the middle of the block.
        Vec3 c = Vec3.m_82512_(pos);
        Vfx.flash(level, c, 1.8f).style(7).duration(18).send();
        Vfx.burst(level, c, 36, 0.14f, 0.2f, 7, 0).color(0xFFC9D8FF).send();
        level.m_5594_(null, pos, ModSounds.UI_TEAR_FOUND.get(),
                SoundSource.PLAYERS, 1f, 1f);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles appear within 0.3 of the centre horizontally and 0.4 to 1.0 up.
        level.m_7106_(ModParticles.opts(ModParticles.STAR),
                pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.6,
                pos.m_123342_() + 0.4 + random.m_188500_() * 0.6,
                pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.6,
                0, 0.01, 0);
    }
}
