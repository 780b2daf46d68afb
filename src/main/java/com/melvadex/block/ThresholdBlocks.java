/*
 * Defines the threshold blocks as nested classes, each of which reacts to use, contact, placement
 * or scheduled ticks on the server. The toll shrine's KIND state selects an item through
 * TollstoneBlockEntity.tollItem, and the shrine gives that item only when the player holds none. A
 * ward post re-checks TollstoneBlockEntity.fightAt every 100 ticks and removes itself once that
 * returns null. The veil asks ThresholdAccess whether the touching player may pass, then either
 * sends the player into Aurelia or pushes them back. Murals, skulls and icicles derive their state
 * from placement position, placer facing or neighbours, with Faced supplying the shared FACING
 * property.
 */
package com.melvadex.block;

import com.melvadex.block.entity.TollstoneBlockEntity;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocks of the threshold: the toll shrine that hands out toll items, the ward posts, the veil
 * into Aurelia, the rime murals, skulls and icicles.
 */
public final class ThresholdBlocks {
    private ThresholdBlocks() { }

    /** Hands out the toll item of its kind on right-click, unless the player already carries one. */
    public static class TollShrine extends Faced {
        /**
         * Values 0 to 2 select the toll item, the burst colour (only 2 is green) and the sound
         * pitch.
         */
        public static final IntegerProperty KIND = IntegerProperty.m_61631_("kind", 0, 2);
        /**
         * Union of a 14x4x14 pixel base and a 10-pixel-wide pillar that rises to the full block
         * height.
         */
        private static final VoxelShape SHAPE = Shapes.m_83110_(
                m_49796_(1, 0, 1, 15, 4, 15), m_49796_(3, 4, 3, 13, 16, 13));

        public TollShrine(Properties properties) {
            super(properties);
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(KIND, 0));
        }

        /**
         * Both properties must be registered here, because setting KIND on the default state in
         * the constructor throws if KIND is missing from the state definition.
         */
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(FACING, KIND);
        }
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // The off hand gets PASS, so a single click is handled once, through the main hand
            // only.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            // The client only reports success so the arm swings; the item is given on the server.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) return InteractionResult.CONSUME;
            int kind = state.m_61143_(KIND);
            Item item = TollstoneBlockEntity.tollItem(kind);
            // Any count above zero means the player already carries this kind's toll, so only the
            // action-bar message is shown and nothing is given.
            if (sp.m_150109_().m_18947_(item) > 0) {
                sp.m_5661_(Component.m_237115_("message.melvadex.toll_shrine.have")
                        .m_130944_(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC), true);
                return InteractionResult.CONSUME;
            }
            net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item);
            // If the stack does not fit in the inventory it is dropped at the player instead of
            // being lost.
            if (!sp.m_150109_().m_36054_(stack)) sp.m_36176_(stack, false);
            sp.m_5661_(Component.m_237110_("message.melvadex.toll_shrine.taken", item.m_41466_())
                    .m_130944_(net.minecraft.ChatFormatting.AQUA, net.minecraft.ChatFormatting.ITALIC), true);
            // Effects start 1.1 blocks above pos, and the ring sits 0.9 lower, 0.2 above pos.
            Vec3 at = Vec3.m_82539_(pos).m_82520_(0, 1.1, 0);
            Vfx.burst(sl, at, 16, 0.12f, 0.30f, 0, 2).color(kind == 2 ? 0xFF5CFFB0 : 0xFF8FE9F2).send();
            Vfx.ring(sl, at.m_82520_(0, -0.9, 0), 0.30f, 1.8f, 0.25f).color(0xFF8FE9F2).color2(0xFF1B3A5C).duration(14).send();
            // Pitch rises 0.12 per kind: 0.9, 1.02 and 1.14 for kinds 0, 1 and 2.
            level.m_5594_(null, pos, ModSounds.TOLL_TAKE.get(), SoundSource.BLOCKS, 1.2f, 0.9f + kind * 0.12f);
            com.melvadex.util.ModAdvancements.award(sp, "threshold_toll");
            return InteractionResult.CONSUME;
        }
    }

    /** Ward post: explains itself when used and removes itself once no fight is running at it. */
    public static class Ward extends Block {
        public Ward(Properties properties) { super(properties); }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean movedByPiston) {
            // The first check runs 100 ticks after placement, and the tick below keeps
            // rescheduling itself at that interval.
            level.m_186460_(pos, this, 100);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // No fight at this post any more: remove it, otherwise check again later.
            if (TollstoneBlockEntity.fightAt(level, pos) == null) level.m_7471_(pos, false);
            else level.m_186460_(pos, this, 100);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // On the client this returns SUCCESS; on the server an off-hand use returns CONSUME
            // without showing the message.
            if (level.f_46443_ || hand != InteractionHand.MAIN_HAND) return InteractionResult.m_19078_(level.f_46443_);
            player.m_5661_(Component.m_237115_("message.melvadex.threshold.ward")
                    .m_130944_(net.minecraft.ChatFormatting.AQUA, net.minecraft.ChatFormatting.ITALIC), true);
            return InteractionResult.CONSUME;
        }

        /**
         * Full shade brightness keeps neighbouring faces from being darkened around the post.
         */
        @Override public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
            return 1.0f;
        }
        /**
         * Faces between two adjacent ward blocks are not drawn, so a row of posts renders as one
         * surface.
         */
        @Override public boolean m_6104_(BlockState s, BlockState n, Direction d) {
            return n.m_60713_(this) || super.m_6104_(s, n, d);
        }
        @Override public boolean m_7420_(BlockState s, BlockGetter l, BlockPos p) { return true; }
    }

    /** The veil into Aurelia: lets through players who may pass and pushes the rest back. */
    public static class Veil extends Block {
        public Veil(Properties properties) { super(properties); }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Only server players count, and only those that neither ride nor carry another entity
            // and are allowed to change dimension.
            if (!(level instanceof ServerLevel sl) || !(entity instanceof ServerPlayer player)
                    || entity.m_20159_() || entity.m_20160_() || !entity.m_6072_()) return;
            if (entity.m_20092_()) { entity.m_20091_(); return; } // still on portal cooldown: renew it
            Vec3 veil = Vec3.m_82512_(pos);
            if (com.melvadex.world.ThresholdAccess.mayPass(player)) {
                // Arrival: a fixed offset from the threshold site, or five blocks out from the
                // veil on the player's side when there is no site here.
                com.melvadex.world.ThresholdSites.Site s =
                        com.melvadex.world.ThresholdSites.at(sl, pos);
                BlockPos there;
                if (s != null) there = s.at(0, 1, -71);
                else {
                    // This is the horizontal offset from the veil centre to the player, with y
                    // zeroed.
                    Vec3 away = player.m_20182_().m_82546_(veil).m_82542_(1, 0, 1);
                    // If the player stands almost exactly at the centre (squared length below
                    // 1.0e-4), the direction is taken from the player's yaw plus 180 instead. The
                    // vector is then normalised and scaled to 5. For example, a player 2 blocks
                    // east gives (2,0,0), which becomes (1,0,0) and then (5,0,0), so the target is
                    // 5 blocks east of the player's own position.
                    Vec3 outward = (away.m_82556_() < 1.0e-4
                            ? Vec3.m_82498_(0, player.m_146908_() + 180f) : away.m_82541_()).m_82490_(5);
                    there = BlockPos.m_274561_(player.m_20185_() + outward.f_82479_, player.m_20186_(), player.m_20189_() + outward.f_82481_);
                }
                // The burst, sound and advancement happen before enterAurelia, so they play at the
                // player's departure point.
                Vfx.burst(sl, player.m_20182_().m_82520_(0, 1, 0), 40, 0.25f, 0.8f, 0, 0).color(0xFF5CFFB0).send();
                level.m_5594_(null, pos, ModSounds.GATE_PASS.get(), SoundSource.BLOCKS, 1.4f, 1.0f);
                com.melvadex.util.ModAdvancements.award(player, "threshold_crossed");
                com.melvadex.world.AureliaTravel.enterAurelia(player, there);
                return;
            }
            // A refused player is pushed along the same horizontal direction as above, scaled to
            // 0.9, with 0.25 upward.
            com.melvadex.world.ThresholdAccess.refuse(player);
            Vec3 push = player.m_20182_().m_82546_(veil).m_82542_(1, 0, 1);
            push = (push.m_82556_() < 1.0e-4
                    ? Vec3.m_82498_(0, player.m_146908_() + 180f) : push.m_82541_()).m_82490_(0.9);
            player.m_5997_(push.f_82479_, 0.25, push.f_82481_);
            // Marks the velocity change so the server sends it to the client; otherwise the client
            // would not see the push.
            player.f_19864_ = true;
            // This 40-tick cooldown makes the check above only renew it while the player stays in
            // the veil, so the refusal and push happen once rather than every tick.
            player.m_287199_(40);
            Vfx.burst(sl, player.m_20182_().m_82520_(0, 1, 0), 14, 0.20f, 0.5f, 3, 0).color(0xFFDFF6FF).send();
            level.m_5594_(null, pos, ModSounds.RIME_WARD.get(), SoundSource.BLOCKS, 0.8f, 1.3f);
        }

        /**
         * With no collision, entities walk into the block, which is what triggers the contact
         * handling above.
         */
        @Override public VoxelShape m_5939_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.m_83040_(); }
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Roughly one call in five spawns a mote.
            if (random.m_188503_(5) != 0) return;
            // Each mote picks one of two colours at random, starts anywhere inside the block and
            // drifts upward at 0.02 with a small random sideways drift.
            level.m_7106_(ModParticles.opts(ModParticles.AURORA_MOTE, random.m_188499_() ? 0x5CFFB0 : 0xB07CFF, 1.0f),
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + random.m_188500_(), pos.m_123343_() + random.m_188500_(),
                    (random.m_188500_() - 0.5) * 0.02, 0.02, (random.m_188500_() - 0.5) * 0.02);
        }
        @Override public boolean m_6104_(BlockState s, BlockState n, Direction d) {
            return n.m_60713_(this) || super.m_6104_(s, n, d);
        }
        @Override public boolean m_7420_(BlockState s, BlockGetter l, BlockPos p) { return true; }
    }

    /** Murals whose text is picked from the position they are placed at; using one opens it. */
    public static class RimeMural extends Faced {
        /**
         * Eight possible mural texts, 0 to 7.
         */
        public static final IntegerProperty TEXT = IntegerProperty.m_61631_("text", 0, 7);

        public RimeMural(Properties properties) {
            super(properties);
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(TEXT, 0));
        }

        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(FACING, TEXT);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            BlockPos p = context.m_8083_();
            // The text is a weighted coordinate sum mod 8. For example, (1,64,2) gives
            // 3+320+14=337, and 337 mod 8 = 1. floorMod keeps negative coordinates in range, so
            // (-1,0,0) gives 5.
            return super.m_5573_(context)
                    .m_61124_(TEXT, Math.floorMod(p.m_123341_() * 3 + p.m_123342_() * 5 + p.m_123343_() * 7, 8));
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (player instanceof ServerPlayer sp) {
                CompoundTag tag = new CompoundTag();
                // The key sent to the client is rime_mural_ followed by the TEXT value, for
                // example rime_mural_1.
                tag.m_128359_("Key", "rime_mural_" + state.m_61143_(TEXT));
                com.melvadex.network.CWNetwork.sendTo(sp, new com.melvadex.network.OpenScreenPacket(1, tag));
                level.m_5594_(null, pos, SoundEvents.f_11985_, SoundSource.BLOCKS, 0.7f, 0.6f);
            }
            return InteractionResult.CONSUME;
        }
    }

    /** A skull block that can also be worn on the head. */
    public static class Skull extends Faced implements net.minecraft.world.item.Equipable {
        /**
         * A 10x12x10 pixel box centred on the block floor.
         */
        private static final VoxelShape SHAPE = m_49796_(3, 0, 3, 13, 12, 13);

        public Skull(Properties properties) {
            super(properties);
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        }

        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(FACING);
        }
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }
        /**
         * Declaring the head slot lets the block's item be worn like a helmet.
         */
        @Override public net.minecraft.world.entity.EquipmentSlot m_40402_() {
            return net.minecraft.world.entity.EquipmentSlot.HEAD;
        }
    }

    /** Icicles hanging from a sturdy ceiling or another icicle; the lowest one is the tip. */
    public static class Icicle extends Block {
        /**
         * TIP is true when the block below is not an icicle.
         */
        public static final BooleanProperty TIP = BooleanProperty.m_61465_("tip");
        private static final VoxelShape BODY = m_49796_(4, 0, 4, 12, 16, 12);
        private static final VoxelShape POINT = m_49796_(5, 3, 5, 11, 16, 11);

        public Icicle(Properties properties) {
            super(properties);
            m_49959_(f_49792_.m_61090_().m_61124_(TIP, true));
        }

        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(TIP);
        }
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // The tip uses the narrower point shape, which starts 3 pixels up; the body is a
            // full-height 8-pixel column.
            return s.m_61143_(TIP) ? POINT : BODY;
        }
        @Override public boolean m_7898_(BlockState s, LevelReader l, BlockPos p) {
            BlockPos above = p.m_7494_();
            BlockState a = l.m_8055_(above);
            // An icicle survives under another icicle or under any block whose bottom face is
            // sturdy.
            return a.m_60713_(this) || a.m_60783_(l, above, Direction.DOWN);
        }
        @Override public BlockState m_5573_(BlockPlaceContext c) {
            // An icicle placed directly above another icicle becomes a body piece rather than a
            // tip.
            return m_49966_().m_61124_(TIP, !c.m_43725_().m_8055_(c.m_8083_().m_7495_()).m_60713_(this));
        }
        @Override
        public BlockState m_7417_(BlockState s, Direction d, BlockState n, net.minecraft.world.level.LevelAccessor l, BlockPos p, BlockPos np) {
            // Losing support turns the icicle to air. The icicle below then sees its own upper
            // neighbour change and fails the same check, so a whole column falls away from the top
            // down.
            if (d == Direction.UP && !m_7898_(s, l, p)) return Blocks.f_50016_.m_49966_();
            // Any change below re-derives TIP, so hanging a new icicle underneath turns this one
            // from a tip into a body piece.
            if (d == Direction.DOWN) return s.m_61124_(TIP, !n.m_60713_(this));
            return s;
        }
        @Override public boolean m_7420_(BlockState s, BlockGetter l, BlockPos p) { return true; }
    }

    /** Horizontal block that faces the player placing it. */
    private abstract static class Faced extends net.minecraft.world.level.block.HorizontalDirectionalBlock {
        public static final net.minecraft.world.level.block.state.properties.DirectionProperty FACING =
                net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_;

        Faced(Properties properties) { super(properties); }
        @Override public BlockState m_5573_(BlockPlaceContext c) {
            // The block faces opposite the placer's horizontal facing, that is, toward the player.
            return m_49966_().m_61124_(FACING, c.m_8125_().m_122424_());
        }
    }
}
