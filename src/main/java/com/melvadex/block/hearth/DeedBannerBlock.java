/*
 * Binds a wall banner to a deed id held by its block entity, and on main-hand use looks that id up
 * in StoryContent. A null definition gives an action-bar hint. A known deed first refreshes the
 * player's deeds, then sends a compound of title, epitaph and a foot translation key to that
 * player in an OpenScreenPacket with id 1. Client-side motes are drawn by ClientStory, and banners
 * with an empty deed id are skipped.
 */
package com.melvadex.block.hearth;

import com.melvadex.block.entity.DeedBannerBlockEntity;
import com.melvadex.client.story.ClientStory;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.OpenScreenPacket;
import com.melvadex.story.Deeds;
import com.melvadex.story.Story;
import com.melvadex.story.StoryContent;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * A wall banner bound to a deed. Reading it opens a screen with the deed's title and
 * epitaph, and whether the reader has already struck that deed.
 */
public class DeedBannerBlock extends PropBlock implements EntityBlock {

    public DeedBannerBlock(Properties props) {
        // Default shape hugs the north face, z 13 to 16, three sixteenths deep, matching the
        // default case of the facing switch below.
        super(props, Block.m_49796_(1, 0, 13, 15, 16, 16));
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new DeedBannerBlockEntity(pos, state); }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The shape follows the facing so the banner stays flat on its wall: south uses z 0 to 3,
        // east x 0 to 3, west x 13 to 16, and north or any other value keeps z 13 to 16.
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> Block.m_49796_(1, 0, 0, 15, 16, 3);
            case EAST -> Block.m_49796_(0, 0, 1, 3, 16, 15);
            case WEST -> Block.m_49796_(13, 0, 1, 16, 16, 15);
            default -> Block.m_49796_(1, 0, 13, 15, 16, 16);
        };
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        // Four rolls in five return early, and so does a missing block entity or an empty deed id.
        if (rand.m_188503_(5) != 0 || !(level.m_7702_(pos) instanceof DeedBannerBlockEntity be) || be.deed().isEmpty()) return;
        // Read into a local so the client lambda uses the id as it is now.
        String deed = be.deed();
        // The nested supplier keeps ClientStory from being touched unless the code is running on
        // the client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientStory.bannerMotes(level, pos, state.m_61143_(FACING), deed, rand));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof DeedBannerBlockEntity be) {
            StoryContent.DeedDef deed = StoryContent.deed(be.deed());
            // Any id without a definition ends here with the blank hint and no packet.
            if (deed == null) {
                sp.m_5661_(Component.m_237115_("message.melvadex.deed_banner.blank")
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            } else {
                // Runs before the struck check below, so that check sees whatever the refresh
                // updates.
                Deeds.refresh(sp);
                // All three values are plain strings; Foot holds a translation key, while Title
                // and Body carry the definition's name and epitaph.
                CompoundTag data = new CompoundTag();
                data.m_128359_("Title", deed.name());
                data.m_128359_("Body", deed.epitaph());
                // Struck when this player's story data marks the deed id, open otherwise.
                data.m_128359_("Foot", Story.data(sp).deed(deed.id())
                        ? "message.melvadex.deed_banner.struck"
                        : "message.melvadex.deed_banner.open");
                CWNetwork.sendTo(sp, new OpenScreenPacket(1, data));
            }
        }
        // Sided result for every path, including a client click that did nothing.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
