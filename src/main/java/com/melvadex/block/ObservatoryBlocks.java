/*
 * Groups the observatory's shared block-state properties, lookup tables and five nested block
 * classes. A COLOR value from 0 to 4 indexes COLORS for tints, LENS_NAMES for message keys and
 * lens() for the accepted item, so the three must keep one order. A Lens Socket is filled by its
 * matching lens, and each fill reports how many filled sockets ZenithSealBlockEntity.countFilled
 * finds within 40. The Zenith Seal hands uses to its block entity's controller and ticks through
 * ZenithSealBlockEntity.serverTick. Each turn of a Star Dial advances its SYMBOL, then scans
 * nearby for unmatched dials and for star seals to break; Star Murals only hold a symbol and a
 * facing.
 */
package com.melvadex.block;

import com.melvadex.block.entity.ZenithSealBlockEntity;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blocks of the observatory: Meridian crystals, Lens Sockets, the Zenith Seal
 *  and the constellation puzzle (Star Dial, Star Murals). */
public final class ObservatoryBlocks {
    /**
     * Only a holder for nested types and constants, so it is never instantiated.
     */
    private ObservatoryBlocks() {}

    /**
     * The range 0..4 matches the five entries of COLORS and LENS_NAMES and the five lens() cases.
     */
    public static final IntegerProperty COLOR = IntegerProperty.m_61631_("color", 0, 4);
    /**
     * Meridian reads it to choose particle rate, radius and size; nothing in these classes changes
     * it.
     */
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");
    /**
     * LensSocket.fill turns it true; once it is true, using the socket only reports that it is
     * filled.
     */
    public static final BooleanProperty FILLED = BooleanProperty.m_61465_("filled");
    /**
     * Eight symbols, 0..7; StarDial turns through them modulo 8.
     */
    public static final IntegerProperty SYMBOL = IntegerProperty.m_61631_("symbol", 0, 7);
    /**
     * A dial counts as solved when SYMBOL equals TARGET; using a dial changes only SYMBOL.
     */
    public static final IntegerProperty TARGET = IntegerProperty.m_61631_("target", 0, 7);
    /**
     * The same property object as HorizontalDirectionalBlock's, shared by StarDial and StarMural.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * One packed colour per COLOR value, in the same order as LENS_NAMES.
     */
    public static final int[] COLORS = {-46534, -11884289, -10682486, -4825857, -9846};
    /**
     * Suffixes for the lens item keys; for example, COLOR 3 gives
     * "item.melvadex.lens_of_the_void".
     */
    public static final String[] LENS_NAMES = {
            "embers", "tides", "verdure", "the_void", "dawn"
    };
    /**
     * Maps a COLOR value to the lens a socket accepts; 4 and any value outside 0..3 fall to the
     * default and yield the dawn lens.
     */
    public static Item lens(int color) {
        return switch (color) {
            case 0 -> ModItems.LENS_OF_EMBERS.get();
            case 1 -> ModItems.LENS_OF_TIDES.get();
            case 2 -> ModItems.LENS_OF_VERDURE.get();
            case 3 -> ModItems.LENS_OF_THE_VOID.get();
            default -> ModItems.LENS_OF_DAWN.get();
        };
    }

    /** A meridian block; the crystal variant has a smaller shape and gives off
     *  particles in its colour, more of them when lit. */
    public static class Meridian extends Block {
        private static final VoxelShape CRYSTAL = Block.m_49796_(4, 1, 4, 12, 15, 12);
        /**
         * Chooses both the collision shape and whether the block emits particles at all.
         */
        private final boolean crystal;
        public Meridian(BlockBehaviour.Properties p, boolean crystal) { super(p); this.crystal = crystal;
            m_49959_(f_49792_.m_61090_().m_61124_(COLOR, 0).m_61124_(LIT, false)); }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(COLOR, LIT); }
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
            // Non-crystal meridians use Shapes.m_83144_() instead of CRYSTAL.
            return crystal ? CRYSTAL : Shapes.m_83144_(); }
        @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            boolean lit = state.m_61143_(LIT);
            // Non-crystal blocks never spawn particles; for crystals the bound is 1 when lit and 3
            // when unlit, and only a draw of 0 continues.
            if (!crystal || rng.m_188503_(lit ? 1 : 3) != 0) return;
            int color = COLORS[state.m_61143_(COLOR)];
            // a is a random angle, and r puts the particle on a circle around the block centre
            // with radius 1.3 when lit or 0.8 when unlit.
            double a = rng.m_188500_()*Math.PI*2, r = lit ? 1.3 : 0.8;
            // The horizontal velocity (-sin a, cos a)·0.05 is perpendicular to the offset (cos a,
            // sin a)·r, so the particle drifts around the circle while rising at 0.02.
            level.m_7106_(ModParticles.opts(ModParticles.GLOW, color, lit?1.2f:0.7f),
                    pos.m_123341_()+0.5+Math.cos(a)*r, pos.m_123342_()+0.2+rng.m_188500_()*0.8,
                    pos.m_123343_()+0.5+Math.sin(a)*r, -Math.sin(a)*0.05, 0.02, Math.cos(a)*0.05);
            // Only when lit, this rune spawns one to seven blocks below the block, within one
            // block of its centre on x and z.
            if (lit && rng.m_188503_(3) == 0) // a rune rising in the shaft beneath it
                level.m_7106_(ModParticles.opts(ModParticles.RUNE, color, 1f),
                        pos.m_123341_()+0.5+(rng.m_188500_()-0.5)*2, pos.m_123342_()-1-rng.m_188500_()*6,
                        pos.m_123343_()+0.5+(rng.m_188500_()-0.5)*2, 0,0.03,0);
        }
    }

    /** A socket that takes the lens of its colour; filling it counts towards the Zenith Seal. */
    public static class LensSocket extends Block {
        /**
         * A union of three boxes, returned for every state of the socket.
         */
        private static final VoxelShape SHAPE = Shapes.m_83124_(Block.m_49796_(1, 0, 1, 15, 3, 15),
                Block.m_49796_(4, 3, 4, 12, 11, 12), Block.m_49796_(2, 11, 2, 14, 14, 14));
        public LensSocket(BlockBehaviour.Properties p) { super(p);
            m_49959_(f_49792_.m_61090_().m_61124_(COLOR, 0).m_61124_(FILLED, false)); }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(COLOR, FILLED); }
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
            return SHAPE; }
        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                                InteractionHand hand, BlockHitResult hit) {
            // Clients return at once, and the ServerLevel casts further down rely on that.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            int color = state.m_61143_(COLOR);
            // The lens name is looked up in LENS_NAMES by this socket's COLOR and is used in all
            // three messages.
            Component name = Component.m_237115_("item.melvadex.lens_of_" + LENS_NAMES[color]);
            // A filled socket only reports itself and takes no item.
            if (state.m_61143_(FILLED)) {
                player.m_5661_(Component.m_237110_("message.melvadex.socket_filled", name)
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            ItemStack held = player.m_21120_(hand);
            // Refuses with a message and a sound unless the held stack is this colour's lens or
            // m_7500_ is true.
            if (!held.m_150930_(lens(color)) && !player.m_7500_()) {
                player.m_5661_(Component.m_237110_("message.melvadex.socket_needs", name)
                        .m_130940_(ChatFormatting.GOLD), true);
                level.m_5594_(null, pos, SoundEvents.f_144245_, SoundSource.BLOCKS, 0.8f, 0.6f);
                return InteractionResult.CONSUME;
            }
            // Spends a lens only when one is held and m_7500_ is false, so a player who passes on
            // m_7500_ alone fills the socket without spending anything.
            if (held.m_150930_(lens(color)) && !player.m_7500_()) held.m_41774_(1);
            // Filling comes before counting, so the count includes this socket.
            fill((ServerLevel) level, pos, state);
            // Counts filled sockets around pos with 40; the total goes into the message, and five
            // or more earns "five_lenses" for a ServerPlayer.
            int set = ZenithSealBlockEntity.countFilled((ServerLevel) level, pos, 40);
            player.m_5661_(Component.m_237110_("message.melvadex.socket_set", name, set)
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            if (set >= 5 && player instanceof ServerPlayer sp) ModAdvancements.award(sp, "five_lenses");
            return InteractionResult.CONSUME;
        }

        /**
         * Sets FILLED and plays the colour's pillar, ring, burst and sound; it does not check
         * FILLED first, so a second call replays the effects.
         */
        public static void fill(ServerLevel level, BlockPos pos, BlockState state) {
            level.m_7731_(pos, state.m_61124_(FILLED, true), 3);
            int color = COLORS[state.m_61143_(COLOR)];
            Vec3 at = Vec3.m_82539_(pos);
            Vfx.pillar(level, at, 0.7f, 12f).color(color).color2(color).duration(40).send();
            Vfx.ring(level, at.m_82520_(0, 0.1, 0), 0.3f, 4f, 0.7f).color(color).color2(color).duration(16).send();
            Vfx.burst(level, at.m_82520_(0, 1.2, 0), 30, 0.2f, 0.4f, 0, 2).color(color).send();
            // Pitch rises with colour: 1.0 for COLOR 0 up to 1.4 for COLOR 4.
            level.m_5594_(null, pos, ModSounds.ASTRARCH_PILLAR_WAKE.get(), SoundSource.BLOCKS, 1.4f,
                    1f + 0.1f * state.m_61143_(COLOR));
        }
    }

    /** The seal whose block entity runs the observatory once the lenses are set. */
    public static class ZenithSeal extends BaseEntityBlock {
        public ZenithSeal(BlockBehaviour.Properties p) { super(p); }
        /**
         * Returns MODEL, so the block is drawn from its model.
         */
        @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
        @Nullable @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ZenithSealBlockEntity(pos, state); }
        @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                                      BlockEntityType<T> type) {
            // No ticker when f_46443_ is true; otherwise serverTick is bound through m_152132_ for
            // the ZENITH_SEAL type only.
            return level.f_46443_ ? null
                    : m_152132_(type, ModBlockEntities.ZENITH_SEAL.get(), ZenithSealBlockEntity::serverTick);
        }
        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                                InteractionHand hand, BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // Forwards the use only when the player, the level and the block entity at pos all
            // have the server-side types; otherwise nothing happens, yet CONSUME is still
            // returned.
            if (player instanceof ServerPlayer sp && level instanceof ServerLevel server
                    && level.m_7702_(pos) instanceof ZenithSealBlockEntity seal) {
                seal.controller().onSealUsed(sp, server);
            }
            return InteractionResult.CONSUME;
        }
        @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            // Roughly one call in three spawns a rune particle on a circle of radius 1.2, just
            // above the block.
            if (rng.m_188503_(3) == 0) {
                double a = rng.m_188500_()*Math.PI*2;
                level.m_7106_(ModParticles.opts(ModParticles.RUNE, -4825857, 1f),
                        pos.m_123341_()+0.5+Math.cos(a)*1.2, pos.m_123342_()+1.05,
                        pos.m_123343_()+0.5+Math.sin(a)*1.2, 0,0.02,0);
            }
        }
    }

    /** A dial turned through eight symbols. When every dial nearby shows its target,
     *  the star seals in range are broken. */
    public static class StarDial extends Block {
        public StarDial(BlockBehaviour.Properties p) { super(p);
            // SYMBOL and TARGET both start at 0, and placement changes only FACING, so a freshly
            // placed dial already counts as matched.
            m_49959_(f_49792_.m_61090_().m_61124_(SYMBOL, 0).m_61124_(TARGET, 0).m_61124_(FACING, Direction.NORTH)); }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(SYMBOL, TARGET, FACING); }
        @Override public BlockState m_5573_(BlockPlaceContext ctx) {
            return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_()); }
        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                                InteractionHand hand, BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            ServerLevel server = (ServerLevel) level;
            // Advances SYMBOL by one, wrapping from 7 to 0.
            BlockState turned = state.m_61124_(SYMBOL, (state.m_61143_(SYMBOL) + 1) % 8);
            // Written before the scan below, so the scan reads this dial's new symbol.
            level.m_7731_(pos, turned, 3);
            // Pitch climbs with the new symbol, from 0.7 at 0 to 1.4 at 7.
            level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.2f,
                    0.7f + 0.1f * turned.m_61143_(SYMBOL));
            // The burst sits 0.6 from the block centre along the FACING vector.
            Vfx.burst(server, Vec3.m_82512_(pos).m_82549_(Vec3.m_82528_(state.m_61143_(FACING).m_122436_()).m_82490_(0.6)),
                    8, 0.08f, 0.3f, 7, 0).color(-3548929).send();
            // any records that a dial was found; solved starts true and is AND-ed with each dial's
            // SYMBOL-equals-TARGET test.
            boolean any = false, solved = true;
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            List<BlockPos> seals = new ArrayList<>();
            // Scans x and z from -12 to 12 and y from -4 to 6, which is 25 × 11 × 25 = 6875
            // positions per turn; the dial itself, at offset zero, always lies inside.
            for (int x = -12; x <= 12; x++)
                for (int y = -4; y <= 6; y++)
                    for (int z = -12; z <= 12; z++) {
                        BlockState s = level.m_8055_(m.m_122178_(pos.m_123341_()+x, pos.m_123342_()+y, pos.m_123343_()+z));
                        if (s.m_60734_() instanceof StarDial) {
                            any = true;
                            solved &= s.m_61143_(SYMBOL).equals(s.m_61143_(TARGET));
                        } else if (s.m_60713_(ModBlocks.STAR_SEAL.get())) {
                            // Every m_122178_ call moves m, so the list stores m.m_7949_() rather
                            // than m itself.
                            seals.add(m.m_7949_());
                        }
                    }
            // All three conditions must hold; once the seals are gone the list is empty, and
            // further turns trigger nothing.
            if (any && solved && !seals.isEmpty()) {
                for (BlockPos p : seals) {
                    // Each seal is removed through m_7471_ with false and marked by a burst.
                    level.m_7471_(p, false);
                    Vfx.burst(server, Vec3.m_82512_(p), 10, 0.15f, 0.4f, 7, 0).color(-3548929).send();
                }
                // The effects centre on the middle seal in scan order (x, then y, then z); with
                // three seals that is index 1.
                Vec3 c = Vec3.m_82512_(seals.get(seals.size() / 2));
                Vfx.flash(server, c, 4f).style(7).duration(20).send();
                Vfx.ring(server, c.m_82520_(0, -1, 0), 0.5f, 7f, 0.9f).style(7).duration(22).send();
                level.m_5594_(null, pos, ModSounds.UI_TEAR_FOUND.get(), SoundSource.BLOCKS, 2f, 0.8f);
                // The title goes to players within 24 of that centre.
                ScreenFx.titleNear(level, c, 24.0, 5, Component.m_237115_("title.melvadex.constellations"),
                        Component.m_237115_("title.melvadex.constellations.sub"), 90);
                // Only the player whose turn completed the puzzle gets the advancement.
                if (player instanceof ServerPlayer sp) ModAdvancements.award(sp, "constellations");
            }
            return InteractionResult.CONSUME;
        }
    }

    /** A wall mural showing one of the eight symbols. */
    public static class StarMural extends Block {
        public StarMural(BlockBehaviour.Properties p) { super(p);
            // Starts at symbol 0 facing NORTH; placement sets only FACING, so SYMBOL stays 0.
            m_49959_(f_49792_.m_61090_().m_61124_(SYMBOL, 0).m_61124_(FACING, Direction.NORTH)); }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(SYMBOL, FACING); }
        @Override public BlockState m_5573_(BlockPlaceContext ctx) {
            return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_()); }
    }

    /**
     * Returns the given supplier unchanged.
     */
    public static Supplier<Block> plain(Supplier<Block> s) { return s; }
}
