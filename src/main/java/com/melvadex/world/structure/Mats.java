/*
 * Static shorthands for module code: each returns a default block state, looked up at call time,
 * for a registered mod or vanilla block, with a few properties set, such as pillar axis, stair
 * facing and half, slab half, lantern hanging and petal count. Two helpers build Palette mixes
 * from these states, and loot turns a name into a chest loot table id under the mod's namespace.
 */
package com.melvadex.world.structure;

import com.melvadex.MelvaDexMod;
import com.melvadex.registry.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Shorthand material accessors for module authors.
 */
public final class Mats {

    private Mats() {
    }

    public static BlockState aurelite() {
        // The registry lookup happens on every call, so these should only be called after the
        // block registry is populated.
        return ModBlocks.AURELITE.get().m_49966_();
    }

    public static BlockState polished() {
        return ModBlocks.POLISHED_AURELITE.get().m_49966_();
    }

    public static BlockState bricks() {
        return ModBlocks.AURELITE_BRICKS.get().m_49966_();
    }

    public static BlockState cracked() {
        return ModBlocks.CRACKED_AURELITE_BRICKS.get().m_49966_();
    }

    public static BlockState mossy() {
        return ModBlocks.MOSSY_AURELITE_BRICKS.get().m_49966_();
    }

    public static BlockState chiseled() {
        return ModBlocks.CHISELED_AURELITE.get().m_49966_();
    }

    public static BlockState gilded() {
        return ModBlocks.GILDED_AURELITE.get().m_49966_();
    }

    public static BlockState gloam() {
        return ModBlocks.GLOAMSTONE_BRICKS.get().m_49966_();
    }

    public static BlockState pillar() {
        // Fixes the pillar upright on the Y axis whatever the default axis is.
        return ModBlocks.AURELITE_PILLAR.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
    }

    public static BlockState stairs(Direction facing, boolean top) {
        // Sets facing and half; top true gives an upside-down stair.
        return ModBlocks.AURELITE_BRICK_STAIRS.get().m_49966_()
                .m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }

    public static BlockState slab(boolean top) {
        return ModBlocks.AURELITE_BRICK_SLAB.get().m_49966_()
                .m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    public static BlockState wall() {
        return ModBlocks.AURELITE_BRICK_WALL.get().m_49966_();
    }

    public static BlockState lantern(boolean hanging) {
        // Hanging true gives the lantern variant that hangs from a ceiling instead of standing on
        // a floor.
        return ModBlocks.AURELIAN_LANTERN.get().m_49966_()
                .m_61124_(LanternBlock.f_153459_, hanging);
    }

    public static BlockState petals(int amount, Direction facing) {
        // The petal amount is clamped to 1..4, so 0 becomes 1 and 9 becomes 4 instead of failing
        // on an out-of-range property value.
        return ModBlocks.CRIMSON_PETALS.get().m_49966_()
                .m_61124_(PinkPetalsBlock.f_271373_, Math.max(1, Math.min(4, amount)))
                .m_61124_(PinkPetalsBlock.f_271347_, facing);
    }

    /** Neglected brick face: clean bricks drifting toward cracked and mossy. */
    public static Palette oldBricks(double age) {
        // The age value is passed to Palette.weathered unchanged.
        return Palette.weathered(bricks(), cracked(), mossy(), age);
    }

    /** The courtyard floor: mostly polished, some plain aurelite and bricks. */
    public static Palette floor() {
        // The weights 6, 1 and 1 sum to 8, and polished carries 6 of them.
        return Palette.mix(new BlockState[]{polished(), aurelite(), bricks()}, new double[]{6.0, 1.0, 1.0});
    }

    public static ResourceLocation loot(String name) {
        // For example, loot("crypt") resolves to MelvaDexMod.id("chests/crypt").
        return MelvaDexMod.id("chests/" + name);
    }

    public static BlockState air() {
        return Blocks.f_50016_.m_49966_();
    }
}
