/*
 * Runs a crypt gate block that, on a server-side use, either refuses the player with a gray
 * action-bar line and a clang, or removes every connected block of the same gate type, up to
 * MAX_GATE of them. Barred gates decide by which side of the grate the player stands on, compared
 * with FACING. Locked gates decide by whether the Sexton's Key is carried. The public static open
 * is the one removal path, and any server code can call it with a position.
 */
package com.melvadex.block;

import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The Sexton's locked gate. A heavy iron grate across the crypt entrance.
 *  The locked variant opens only for someone carrying the Sexton's Key; the
 *  barred variant takes no key but opens only from its inner side. Opening
 *  dissolves the whole connected iron run. */
public class CryptGateBlock extends Block {
    /**
     * Horizontal only. It picks the collision plane and, for barred gates, which side counts as
     * the dark side.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    // the grate's own plane: NS is thin on Z, EW is thin on X
    private static final VoxelShape NS = Block.m_49796_(0, 0, 6.5, 16, 16, 9.5);
    /**
     * Both boxes are 3 of 16 pixels thick and centered in the block.
     */
    private static final VoxelShape EW = Block.m_49796_(6.5, 0, 0, 9.5, 16, 16);

    /**
     * Caps how many positions the flood fill collects, so one click never clears more than 48
     * blocks.
     */
    private static final int MAX_GATE = 48;

    /**
     * Chooses between the two rules in the use handler: side of approach when true, key when
     * false.
     */
    private final boolean barred;

    public CryptGateBlock(BlockBehaviour.Properties properties, boolean barred) {
        super(properties);
        this.barred = barred;
        // The default state faces NORTH until placement sets the real direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    /**
     * The player looks toward the block, so the opposite direction points back at them. On a
     * barred gate this makes the placer's own side the side that opens it.
     */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // face the placer
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The stored direction is turned, so the thin axis follows structure rotation.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation of the facing, so an east-west mirror flips NORTH
        // and SOUTH.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Facing along Z (NORTH/SOUTH) uses the Z-thin box, and facing EAST/WEST uses the X-thin
        // box.
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? NS : EW;
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The client only acknowledges the click, and every decision below runs on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel server))
            return InteractionResult.PASS;

        /* the BARRED variants take no key: they open only for a player standing
         * on the side FACING points to (the dark side), or for creative players. */
        if (barred) {
            var facing = state.m_61143_(FACING);
            // Offset from the block center to the player's position.
            var from = player.m_20182_().m_82546_(net.minecraft.world.phys.Vec3.m_82539_(pos));
            // positive when the player stands on the side FACING points to
            boolean dark = from.f_82479_ * facing.m_122429_() + from.f_82481_ * facing.m_122431_() > 0;
            // Worked example with FACING EAST and the gate at x=10 (center 10.5): a player at x=12
            // gives 1.5*1 > 0 and opens it, while a player at x=9 gives -1.5 and is refused.
            // Exactly on the plane (0) also refuses.
            if (dark || sp.m_7500_()) {
                open(server, pos);
                com.melvadex.vfx.ScreenFx.title(sp, 5,
                        net.minecraft.network.chat.Component.m_237115_("title.melvadex.shortcut_opened"), null, 60);
                com.melvadex.util.ModAdvancements.award(sp, "crypt_shortcut");
            } else {
                refuse(server, sp, pos, "message.melvadex.gate_barred");
            }
            // CONSUME is returned on refusal too, so a refused click still counts as handled.
            return InteractionResult.CONSUME;
        }

        // the locked gate needs the Sexton's Key (creative players pass freely)
        boolean key = sp.m_7500_()
                || sp.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.SEXTON_KEY.get()))
                || sp.m_21206_().m_150930_(ModItems.SEXTON_KEY.get());
        // Only the main inventory list and the off hand are searched for the key.
        if (!key) {
            refuse(server, sp, pos, "message.melvadex.gate_needs_key");
            return InteractionResult.CONSUME;
        }
        // The key is checked but not taken, so one key opens any number of locked gates.
        open(server, pos);
        com.melvadex.vfx.ScreenFx.title(sp, 5,
                net.minecraft.network.chat.Component.m_237115_("title.melvadex.crypt_gate_opened"), null, 60);
        return InteractionResult.CONSUME;
    }

    /** Action-bar refusal with the locked clang. */
    private static void refuse(net.minecraft.server.level.ServerLevel level,
                               net.minecraft.server.level.ServerPlayer player, BlockPos pos, String key) {
        // The true flag sends the line to the action bar instead of chat.
        player.m_5661_(net.minecraft.network.chat.Component.m_237115_(key)
                .m_130944_(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC), true);
        // Pitch is randomized between 0.9 and 1.1 so repeated refusals don't sound identical.
        level.m_5594_(null, pos, ModSounds.CRYPT_GATE_LOCKED.get(), SoundSource.BLOCKS,
                1f, 0.9f + level.f_46441_.m_188501_() * 0.2f);
    }

    /** Dissolve the whole connected gate run, up to MAX_GATE blocks. */
    public static boolean open(net.minecraft.server.level.ServerLevel level, BlockPos origin) {
        BlockState start = level.m_8055_(origin);
        // Returns false and changes nothing when the origin is not a gate.
        if (!(start.m_60734_() instanceof CryptGateBlock)) return false;
        Block gate = start.m_60734_();

        Set<BlockPos> found = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin.m_7949_());
        // Breadth-first fill. Leftover queued neighbors are dropped once 48 positions are found.
        while (!queue.isEmpty() && found.size() < MAX_GATE) {
            BlockPos p = queue.poll();
            // Stops at any other block, including a different gate instance, and skips positions
            // already collected.
            if (!level.m_8055_(p).m_60713_(gate) || !found.add(p)) continue;
            // All six directions are followed, so vertical runs and stacked gates join the same
            // group.
            for (Direction dir : Direction.values()) queue.add(p.m_121945_(dir));
        }
        for (BlockPos p : found) {
            // Eight debris particles of the origin's block state burst at each removed block's
            // center.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, start),
                    p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                    8, 0.3, 0.3, 0.3, 0.02);
            level.m_7471_(p, false);
        }
        // One open sound plays at the origin, however many blocks were removed.
        level.m_5594_(null, origin, ModSounds.CRYPT_GATE_OPEN.get(), SoundSource.BLOCKS, 1.6f, 1f);
        return true;
    }
}
