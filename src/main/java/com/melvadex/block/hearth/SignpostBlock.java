package com.melvadex.block.hearth;

import com.melvadex.config.ClientConfig;
import com.melvadex.registry.ModSounds;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.BossSites;
import com.melvadex.world.gen.atlas.Density;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A decorative signpost. Right-clicking it in Aurelia lists up to three nearby
 * marked places in chat, each with its rounded distance and heading. It also
 * creaks now and then as ambience.
 */
public class SignpostBlock extends PropBlock {

    /**
     * Radius for both the square atlas query and the circular distance filter; marks in the
     * square's corners beyond it are dropped.
     */
    private static final double REACH = 900.0;

    public SignpostBlock(BlockBehaviour.Properties props) {
        super(props, Block.m_49796_(6, 0, 6, 10, 16, 10));
    }

    /** A pointed-at place: its name key, rounded blocks away, and the heading as an index into {@code HEADINGS}. */
    public record Pointer(String name, int blocks, int heading) {}

    private static final String[] HEADINGS = {"south", "south_west", "west", "north_west",
            "north", "north_east", "east", "south_east"};

    /**
     * Up to {@code count} places within {@value #REACH} blocks of {@code (x, z)},
     * each at least {@code least} blocks away. Only marks of grade 2 or more are
     * kept and boss sites are skipped. Nearer places come first, with grade-3
     * marks given a 120-block head start. Only one pointer per heading and one
     * per name.
     */
    public static List<Pointer> pointers(double x, double z, int count, double least) {
        // The query covers a 1800-block square around (x, z). Its corners lie about 1273 blocks
        // out, which is why the removeIf below also drops anything past REACH.
        List<Density.Mark> marks = Density.marks(AtlasHolder.get(),
                (int) (x - REACH), (int) (z - REACH), (int) (x + REACH), (int) (z + REACH));
        // Drops marks of grade 0 or 1, boss sites, marks nearer than least and marks outside the
        // circle.
        marks.removeIf(mark -> mark.grade() < 2
                || BossSites.Kind.of(mark.name()) != null
                || Math.hypot(mark.x() - x, mark.z() - z) < least
                || Math.hypot(mark.x() - x, mark.z() - z) > REACH);
        // Sort key is distance minus 120 for grade 3. A grade-3 mark 500 blocks off (key 380)
        // ranks ahead of a grade-2 mark at 400.
        marks.sort(Comparator.comparingDouble(
                mark -> Math.hypot(mark.x() - x, mark.z() - z) - (mark.grade() == 3 ? 120.0 : 0.0)));
        List<Pointer> out = new ArrayList<>();
        // One slot per heading, so at most eight pointers come back whatever count is.
        boolean[] taken = new boolean[8];
        // names already pointed at
        List<String> kinds = new ArrayList<>();
        for (Density.Mark mark : marks) {
            // atan2(-dx, dz) is 0 degrees toward +z and 90 toward -x; dividing by 45 and rounding
            // picks the nearest of eight sectors. floorMod folds negatives, so -90 degrees gives
            // -2, which becomes 6 ("east"), and both +180 and -180 give 4.
            int heading = Math.floorMod(
                    (int) Math.round(Math.toDegrees(Math.atan2(-(mark.x() - x), mark.z() - z)) / 45.0), 8);
            // The list is sorted, so the best-ranked mark keeps a heading or name and later ones
            // with it are skipped.
            if (taken[heading] || kinds.contains(mark.name())) continue;
            taken[heading] = true;
            kinds.add(mark.name());
            // Distance is rounded to the nearest ten: 344 gives 340 and 345 gives 350.
            out.add(new Pointer(mark.name(),
                    (int) Math.round(Math.hypot(mark.x() - x, mark.z() - z) / 10.0) * 10, heading));
            if (out.size() >= count) break;
        }
        return out;
    }

    /** One chat line, built from translation keys. */
    public static Component line(Pointer pointer) {
        // pointer.heading() must be 0 to 7 to index HEADINGS.
        return Component.m_237110_("message.melvadex.signpost.line",
                Component.m_237115_("place.melvadex." + pointer.name()), pointer.blocks(),
                Component.m_237115_("heading.melvadex." + HEADINGS[pointer.heading()]));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // This branch returns SUCCESS without sound, lookup or chat.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The creak plays on every use, even when nothing is found.
        level.m_5594_(null, pos, ModSounds.AMBIENT_SIGN_CREAK.get(), SoundSource.BLOCKS, 0.7F, 1.0F);
        // Outside Aurelia the list is empty and the "none" message is shown. The 40 keeps marks
        // right beside the signpost out.
        List<Pointer> found = level.m_46472_() == ModDimensions.AURELIA
                ? pointers(pos.m_123341_(), pos.m_123343_(), 3, 40) : List.of();
        if (found.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.melvadex.signpost.none")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
            return InteractionResult.CONSUME;
        }
        MutableComponent text = Component.m_237115_("message.melvadex.signpost.head")
                .m_130940_(ChatFormatting.GOLD);
        for (Pointer pointer : found) {
            text.m_7220_(Component.m_237113_("\n  ").m_7220_(line(pointer)).m_130940_(ChatFormatting.WHITE));
        }
        player.m_5661_(text, false);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Chance per call is 1 in 40 when the check holds and 1 in 140 otherwise. Volume runs 0.35
        // to 0.55 and pitch 0.9 to 1.1.
        if (ClientConfig.structureAmbience() && random.m_188503_(level.m_46471_() ? 40 : 140) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5,
                    ModSounds.AMBIENT_SIGN_CREAK.get(), SoundSource.AMBIENT,
                    0.35F + random.m_188501_() * 0.2F, 0.9F + random.m_188501_() * 0.2F, false);
        }
    }
}
