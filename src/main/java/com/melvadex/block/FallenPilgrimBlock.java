/*
 * Runs a decorative skeleton block whose server-side use always sends a dialogue-screen packet,
 * then tries to hand over the Sexton's Key. giveKey is public and static, so other code can grant
 * the key with the same duplicate check, sound, title and advancement. Its check looks in the same
 * places as the locked crypt gate's check, the main inventory list and the off hand. A player who
 * could already open that gate therefore gets no second key.
 */
package com.melvadex.block;

import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

/** The fallen pilgrim — a skeleton that sat down and never got up. Interacting
 *  opens the pilgrim's dialogue screen and hands over the Sexton's Key to a
 *  player who doesn't already carry one. */
public class FallenPilgrimBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Inset one pixel on each horizontal side and nine pixels tall, so it is lower than a full
     * block.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 9, 15);

    public FallenPilgrimBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default until placement picks the real direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The direction is the reverse of where the placer looks, so the figure faces whoever set
        // it down.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The facing turns with structure rotation.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // A mirror is applied as the matching rotation of the facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The client just acknowledges the click.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // The packet carries screen id 1 and a "Key" entry of "pilgrim".
            net.minecraft.nbt.CompoundTag lines = new net.minecraft.nbt.CompoundTag();
            lines.m_128359_("Key", "pilgrim");
            com.melvadex.network.CWNetwork.sendTo(sp,
                    new com.melvadex.network.OpenScreenPacket(1, lines));
            // Runs after the screen is sent on every click, and only does something when the
            // player has no key.
            giveKey(sp, pos);
        }
        // CONSUME is returned even when the player is not a ServerPlayer and nothing happened.
        return InteractionResult.CONSUME;
    }

    /** The Sexton's Key: goes into the player's inventory (or is dropped at
     *  their feet if it's full), plays the key sound, shows the title card and
     *  grants the advancement. Returns whether a key was given. */
    public static boolean giveKey(ServerPlayer player, BlockPos at) {
        // only one key at a time
        boolean has = player.m_21206_().m_150930_(ModItems.SEXTON_KEY.get())
                || player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.SEXTON_KEY.get()));
        // No sound, title or advancement follows when a key is already held.
        if (has) return false;
        ItemStack key = new ItemStack(ModItems.SEXTON_KEY.get());
        // When the inventory cannot take the single key, it is dropped at the player instead, so
        // the item is never lost.
        if (!player.m_150109_().m_36054_(key))
            player.m_36176_(key, false);
        // The sound plays at the block position passed in, not at the player.
        player.m_9236_().m_5594_(null, at, ModSounds.CRYPT_KEY.get(),
                SoundSource.PLAYERS, 1f, 1f);
        com.melvadex.vfx.ScreenFx.title(player, 5,
                net.minecraft.network.chat.Component.m_237115_("item.melvadex.sexton_key"),
                net.minecraft.network.chat.Component.m_237115_("title.melvadex.sexton_key.sub"), 70);
        // Runs on every successful grant, so a player who lost their key earns it again on the
        // next grant.
        com.melvadex.util.ModAdvancements.award(player, "sexton_key");
        return true;
    }
}
