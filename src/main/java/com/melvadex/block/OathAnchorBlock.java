/*
 * Handles the altar that summons the Tidebound Colossus. A use first requires a Tideglass Shard in
 * the used hand, or passes on the m_7500_ exemption. On the server it then looks for a living
 * colossus near the anchor and refuses if one is found. Otherwise spot() picks a landing point in
 * front of the block, and the entity is created, placed and added, then announced with water
 * effects, a screen shake and a sound. The FACING chosen at placement decides both where the
 * colossus lands and which way it is turned.
 */
package com.melvadex.block;

import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Oath Anchor: right-click with a Tideglass Shard (creative players need
 * none) to summon the Tidebound Colossus in front of the altar, unless one is
 * already alive within 48 blocks.
 */
public class OathAnchorBlock extends HorizontalDirectionalBlock {
    /**
     * One shape serves every state; its x and z bounds (2 to 14) are symmetric, so it fits all
     * four facings without rotation.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 16, 14);

    public OathAnchorBlock(BlockBehaviour.Properties props) {
        super(props);
        // NORTH is only the default facing; placement sets the real one.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Goes on only with a Tideglass Shard in the used hand or when m_7500_ is true, which is
        // the creative exemption of the class note.
        if (!held.m_150930_(ModItems.TIDEGLASS_SHARD.get()) && !player.m_7500_()) {
            // The refusal message is sent only when f_46443_ is false.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.melvadex.oath_anchor.need")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Everything below needs a ServerLevel; any other level ends here with SUCCESS, before the
        // shard is touched.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        // Searches the box around pos built with 48.0 for colossi that pass m_6084_; a single hit
        // counts as awake and blocks a second summon.
        boolean awake = !server.m_6443_(TideboundColossusEntity.class,
                new AABB(pos).m_82400_(48.0), (TideboundColossusEntity::m_6084_)).isEmpty();
        if (awake) {
            player.m_5661_(Component.m_237115_("message.melvadex.oath_anchor.awake")
                    .m_130940_(ChatFormatting.GRAY), true);
            // CONSUME here keeps the shard, since nothing was summoned.
            return InteractionResult.CONSUME;
        }
        Vec3 spot = spot(server, pos, state.m_61143_(f_54117_));
        TideboundColossusEntity colossus = ModEntities.TIDEBOUND_COLOSSUS.get().m_20615_(server);
        // If the entity type yields no entity, this returns before the next line spends the shard.
        if (colossus == null) return InteractionResult.CONSUME;
        if (!player.m_7500_()) held.m_41774_(1);
        // Places the colossus at the spot, with the altar facing's m_122435_ value and 0 as its
        // two angles.
        colossus.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, state.m_61143_(f_54117_).m_122435_(), 0f);
        server.m_7967_(colossus);
        // The effects are centred on the landing spot, while the sound plays at the altar itself.
        Vfx.flood(server, spot, 9f, 0.9f).color(-12787492).color2(-16098714).duration(60).send();
        Vfx.splash(server, spot, 5f).color(-12787492).send();
        Vfx.geyser(server, spot, 2.6f, 8f, 0).color(-12787492).color2(-1507329).duration(30).send();
        ScreenFx.shake(server, spot, 1.2f, 20, 30);
        server.m_5594_(null, pos, ModSounds.COLOSSUS_WAVE.get(), SoundSource.BLOCKS, 2f, 0.8f);
        return InteractionResult.CONSUME;
    }

    /**
     * Where the colossus appears: six blocks out on the facing side, two up,
     * then lowered (at most six steps) until it stands on solid ground in open air.
     */
    private static Vec3 spot(ServerLevel level, BlockPos pos, Direction facing) {
        // Starts six blocks along facing and two up; for example, a north-facing anchor at
        // (0,64,0) starts at (0,66,-6).
        BlockPos.MutableBlockPos at = pos.m_5484_(facing, 6).m_6630_(2).m_122032_();
        for (int i = 0; i < 6; i++) {
            // Stops when the block below has a non-empty collision shape and the current block has
            // an empty one.
            if (!level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_()
                    && level.m_8055_(at).m_60812_(level, at).m_83281_()) break;
            // If no stop is found within six steps, the spot ends four blocks below the anchor's
            // level (two up, six down), whether or not the ground there is solid.
            at.m_122184_(0, -1, 0);
        }
        return Vec3.m_82539_(at);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Facing is the m_122424_ of the placement context's direction, so it depends on the
        // placer's view.
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, because both the constructor and placement set it.
        builder.m_61104_(f_54117_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip key is the block's m_7705_() with ".tooltip" appended, shown in grey.
        tooltip.add(Component.m_237115_(m_7705_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
