/*
 * Builds an abandoned church structure and registers it as a module with a single layout.
 * Church.build picks a material set from the biome, one of three variants and a decay level. It
 * then stamps parts onto the Canvas in order: an optional apse, the vestry, nave, roof, front door
 * and furnishings. Next comes a tower (variant 0), a porch with bellcote (variant 1) or a
 * freestanding bell frame (variant 2), followed by the path, churchyard and biome dressing. All
 * parts share one frame, with x=0 on the aisle and y=0 at the floor. Later parts overwrite earlier
 * ones, so the call order matters. Random choices come from Canvas noise and rand, keyed by
 * coordinates plus a constant middle argument.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.block.ThresholdBlocks;
import com.melvadex.block.hearth.OfferingBowlBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.FolkKit;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;
import com.melvadex.world.structure.RuinKit;
import com.melvadex.world.structure.Variants;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

public final class Chapels {
	private Chapels() {
	}

	public static void register() {
		Modules.register("abandoned_church", new Church());
		Layouts.register("abandoned_church", Layouts.single("abandoned_church", 14, 10, false, 0));
	}

	/**
	 * With the base of 7 this gives roof tops of 7, 9, 10, 12, 13 and 15 for j = 5 down to 0,
	 * where j is the distance |x| from the centre line.
	 */
	private static final int[] RISE = {0, 2, 1, 2, 1, 2}; // height gained at each step in from the eaves
	/**
	 * Adds RISE[1..5-j] to the eave height of 7; for example, j=3 adds 2+1 to give 10. At j=5 the
	 * loop does not run, so the result is 7.
	 */
	private static int roofTop(int j) {
		int top = 7;
		for (int i = 1; i <= 5 - j; i++) top += RISE[i];
		return top;
	}
	/**
	 * The ridge height is 15; the nave clearing, king posts, bellcote and ridge ice spikes are all
	 * placed relative to it.
	 */
	static int ridge() { return roofTop(0); }

	/**
	 * Per-biome material set filled in by look(). kind is the branch chosen from the biome name.
	 * holes and green are shares that scale roof gaps and moss cover, and a share of 0 turns its
	 * feature off.
	 */
	static final class Look {
		int kind;
		Palette wall;
		Palette floor;
		Palette aisle;
		BlockState roof;
		BlockState beam;
		BlockState glassA, glassB;
		BlockState lamp;
		Block roofStairs, roofSlab, pew, fence, stairs, slab, post;
		double holes, green;
	}

	private static BlockState st(RegistryObject<? extends Block> b) {
		return b.get().m_49966_();
	}

	/**
	 * Starts from the kind 1 materials, and each other kind overrides only what differs; wall and
	 * floor have no default, so every branch sets them, including the default branch.
	 */
	static Look look(String biome) {
		Look k = new Look();
		// Any biome name not listed falls to kind 1.
		k.kind = switch (biome) {
			case "everbloom_glade", "aureate_meadows" -> 0;
			case "weeping_mire", "tarnmere" -> 2;
			case "rimewater_highlands" -> 3;
			case "crimson_sanctum", "crimson_verge", "cinderfall_barrens" -> 4;
			default -> 1;
		};
		k.roof = st(ModBlocks.SLATE_SHINGLES);
		k.roofStairs = ModBlocks.SLATE_SHINGLE_STAIRS.get();
		k.roofSlab = ModBlocks.SLATE_SHINGLE_SLAB.get();
		k.beam = ModBlocks.WEATHERED_BEAM.get().m_49966_();
		k.pew = ModBlocks.WEATHERED_STAIRS.get();
		k.fence = ModBlocks.WEATHERED_FENCE.get();
		k.glassA = st(ModBlocks.DAWN_GLASS_PANE);
		k.glassB = st(ModBlocks.DUSK_GLASS_PANE);
		k.lamp = Blocks.f_50681_.m_49966_();
		k.aisle = Palette.of(RuinKit.paving());
		k.stairs = ModBlocks.RUINSTONE_BRICK_STAIRS.get();
		k.slab = ModBlocks.RUINSTONE_BRICK_SLAB.get();
		k.post = ModBlocks.RUINSTONE_BRICK_WALL.get();
		k.holes = 0.45;
		k.green = 0.35;

		switch (k.kind) {
			case 0 -> {
				k.wall = Mats.oldBricks(0.35);
				k.floor = Mats.floor();
				k.pew = ModBlocks.EVERWOOD_STAIRS.get();
				k.lamp = st(ModBlocks.AURELIAN_LANTERN);
				k.stairs = ModBlocks.AURELITE_BRICK_STAIRS.get();
				k.slab = ModBlocks.AURELITE_BRICK_SLAB.get();
				k.post = ModBlocks.AURELITE_BRICK_WALL.get();
				k.holes = 0.3;
				k.green = 0.3;
			}
			case 2 -> {
				k.wall = RuinKit.stone(1.0);
				// The floor noise is sampled at a fixed y of 5, so the pattern varies only across
				// x and z: above 0.62 one block, below 0.3 moss, and otherwise the usual ruin
				// floor.
				k.floor = (c, x, y, z) -> {
					double n = c.noise(x, 5.0, z, 4.0);
					return n > 0.62 ? Blocks.f_220864_.m_49966_()
						: n < 0.3 ? RuinKit.mossy() : RuinKit.floor().pick(c, x, y, z);
				};
				k.holes = 0.6;
				k.green = 0.9;
			}
			case 3 -> {
				k.wall = Palette.weathered(st(ModBlocks.RIME_BRICKS), st(ModBlocks.CRACKED_RIME_BRICKS),
					st(ModBlocks.RIME_BRICKS), 0.4);
				// Uses the same fixed-y noise as the kind 2 floor: above 0.66 a fixed block,
				// otherwise plain rime bricks.
				k.floor = (c, x, y, z) -> c.noise(x, 5.0, z, 4.0) > 0.66 ? Blocks.f_50354_.m_49966_()
					: st(ModBlocks.RIME_BRICKS);
				k.aisle = Palette.of(st(ModBlocks.CHISELED_RIME_BRICKS));
				k.pew = Blocks.f_50269_;
				k.fence = Blocks.f_50479_;
				k.beam = Blocks.f_50005_.m_49966_();
				// Both pane slots now hold the dusk pane, so windows in this kind never alternate
				// colour.
				k.glassA = st(ModBlocks.DUSK_GLASS_PANE);
				k.stairs = ModBlocks.RIME_BRICK_STAIRS.get();
				k.slab = ModBlocks.RIME_BRICK_SLAB.get();
				k.post = ModBlocks.RIME_BRICK_WALL.get();
				k.holes = 0.35;
				k.green = 0.0;
			}
			case 4 -> {
				// This kind has the darkest walls, the heaviest roof loss (0.85) and no greenery.
				k.wall = RuinKit.dark(0.6);
				k.floor = (c, x, y, z) -> c.noise(x, 5.0, z, 3.0) > 0.6 ? st(ModBlocks.ASHEN_SOIL)
					: RuinKit.gloamTiles();
				k.aisle = Palette.of(RuinKit.gloamTiles());
				k.beam = st(ModBlocks.CHARRED_BEAM);
				k.glassA = st(ModBlocks.CRIMSON_GLASS_PANE);
				k.glassB = st(ModBlocks.CRIMSON_GLASS_PANE);
				k.stairs = ModBlocks.GLOAMSTONE_BRICK_STAIRS.get();
				k.slab = ModBlocks.GLOAMSTONE_BRICK_SLAB.get();
				k.post = ModBlocks.GLOAMSTONE_BRICK_WALL.get();
				k.holes = 0.85;
				k.green = 0.0;
			}
			// Kind 1 keeps every default set above and adds only wall and floor.
			default -> {
				k.wall = RuinKit.stone(0.5);
				k.floor = RuinKit.floor();
			}
		}
		return k;
	}

	// === small helpers ===

	private static BlockState axis(BlockState log, Direction.Axis axis) {
		// Sets the pillar axis only when the state has that property; any other block passes
		// through unchanged, so it can still serve as a beam.
		return log.m_61138_(RotatedPillarBlock.f_55923_)
			? log.m_61124_(RotatedPillarBlock.f_55923_, axis) : log;
	}

	private static BlockState hung(BlockState lamp, boolean hanging) {
		// Sets the flag only when the lamp state has this property; otherwise the lamp is returned
		// as is and still places.
		return lamp.m_61138_(BlockStateProperties.f_61435_)
			? lamp.m_61124_(BlockStateProperties.f_61435_, hanging) : lamp;
	}

	/**
	 * With holes at 0.45 the noise must exceed 0.775; with holes at 0 the check short-circuits and
	 * the noise is never sampled.
	 */
	private static boolean hole(Canvas c, int x, int z, double holes) {
		// a higher hole share lowers the noise threshold
		return holes > 0.0 && c.noise(x * 1.0, 71.0, z * 1.0, 5.5) > 1.0 - holes * 0.5;
	}

	// === the stepped gable roof ===

	static void roof(Canvas c, Look k, int z1, int z2, double holes) {
		// Works from the eaves (j=5, x=±5, y=7) inward to the ridge. rise is the height gained
		// from step j+1 to step j, and where it is 2 a full roof block fills the gap under the
		// stair.
		for (int j = 5; j >= 0; j--) {
			int top = roofTop(j);
			int rise = RISE[5 - j];
			for (int z = z1; z <= z2; z++) {
				// The first and last z rows are gable ends: they are never holed, are walled up
				// under the roof line and take their cap one block above the slope.
				boolean gable = z == z1 || z == z2;
				for (int side = -1; side <= 1; side += 2) {
					int x = side * j;
					// Columns the canvas reports as outside its chunk are skipped, so each pass
					// writes only its own share.
					if (!c.columnInChunk(x, z)) {
						continue;
					}
					// The stairs rise toward the centre line, so the west side faces east and the
					// east side faces west.
					Direction up = side < 0 ? Direction.EAST : Direction.WEST;
					if (gable) {
						// the gable end wall fills up to the roof line
						if (j <= 4) {
							c.fill(x, 8, z, x, top, z, k.wall);
						}
						// At j=5 the cap sits at top; further in it sits at top+1 over the wall
						// just filled. At the ridge, a wall post at 16 replaces the stair, with a
						// standing lamp above it at 17.
						c.set(x, top + (j <= 4 ? 1 : 0), z,
							j == 0 ? k.post.m_49966_() : FolkKit.stairs(k.stairs, up, false));
						if (j == 0) {
							c.set(0, top + 2, z, hung(k.lamp, false));
						}
					} else if (!hole(c, x, z, holes)) {
						// The ridge row is a roof block at 14 topped by a bottom slab at 15.
						if (j == 0) {
							c.set(0, top - 1, z, k.roof);
							c.set(0, top, z, FolkKit.slab(k.roofSlab, false));
						} else {
							if (rise == 2 && j <= 4) {
								c.set(x, top - 1, z, k.roof);
							}
							c.set(x, top, z, FolkKit.stairs(k.roofStairs, up, false));
						}
					}
					// At j=0, side -1 already gives x=0, so leaving after one pass stops the ridge
					// column from being placed twice.
					if (j == 0) {
						break; // ridge is one column
					}
				}
			}
		}
		// rafters across the hall
		for (int z = z1 + 3; z <= z2 - 3; z += 4) {
			// Tie beams use the same z spacing as the nave windows: from z1+3, every four blocks,
			// ending three short of the front.
			for (int x = -3; x <= 3; x++) {
				c.set(x, 8, z, axis(k.beam, Direction.Axis.X));
			}
			// The king post runs from 9 up to ridge()-2 = 13, between the tie beam at 8 and the
			// ridge block at 14.
			for (int y = 9; y <= ridge() - 2; y++) {
				c.set(0, y, z, axis(k.beam, Direction.Axis.Y));
			}
		}
	}

	// === walls and lancet windows ===

	private static void lancet(Canvas c, Look k, int x, int z, int y1, int y2, BlockState glass,
							   double broken, Direction out) {
		for (int y = y1; y <= y2; y++) {
			// A pane drops out when rand falls below broken times 1.3 for the top pane, or times
			// 0.8 below it; with broken at 0.5 that is 0.65 at the top and 0.4 lower down.
			boolean gone = c.rand(x, y * 3 + 1, z) < broken * (y == y2 ? 1.3 : 0.8);
			c.set(x, y, z, gone ? Canvas.AIR : glass);
		}
		// An upside-down stair caps the opening and faces out of the wall.
		c.set(x, y2 + 1, z, FolkKit.stairs(k.stairs, out, true));
	}

	static void nave(Canvas c, Look k, int z1, int z2, double decay) {
		// Top pane height for the side windows, giving four panes from y 2 to 5.
		int y2 = 5;
		// floor, cleared interior and the outer walls
		for (int x = -4; x <= 4; x++) {
			for (int z = z1; z <= z2; z++) {
				if (!c.columnInChunk(x, z)) {
					continue;
				}
				// The outer ring of the footprint becomes wall, while the inside gets aisle at x=0
				// and floor elsewhere.
				boolean edge = Math.abs(x) == 4 || z == z1 || z == z2;
				c.foundation(x, z, -1, 14, k.wall);
				c.set(x, 0, z, edge ? k.wall : x == 0 ? k.aisle : k.floor);
				// Clears up to ridge()+3 = 18, so old terrain cannot poke through the roof.
				c.clear(x, 1, z, x, ridge() + 3, z);
				if (edge) {
					c.fill(x, 1, z, x, 7, z, k.wall);
				}
			}
		}
		// Pane loss is fixed at 0.8 for kind 4; for other kinds it grows with decay, so decay 0.5
		// gives 0.35.
		double broken = k.kind == 4 ? 0.8 : 0.2 + 0.3 * decay;
		int n = 0;
		for (int z = z1 + 3; z <= z2 - 3; z += 4) {
			for (int side = -1; side <= 1; side += 2) {
				// Glass alternates by window and by side. At the first z the west window gets
				// glassA and the east gets glassB; at the next z this reverses, because n shifts
				// the parity.
				lancet(c, k, side * 4, z, 2, y2, (n + (side > 0 ? 1 : 0)) % 2 == 0 ? k.glassA : k.glassB,
					broken, side < 0 ? Direction.WEST : Direction.EAST);
			}
			n++;
		}
		// buttresses every fourth block along both long walls
		for (int z = z1 + 1; z <= z2 - 1; z += 4) {
			for (int side = -1; side <= 1; side += 2) {
				// Buttresses stand at x=±5, one block outside the walls, on rows z1+1+4k, which
				// fall halfway between the window rows.
				int x = side * 5;
				if (!c.columnInChunk(x, z)) {
					continue;
				}
				c.foundation(x, z, 0, 14, k.wall);
				// Kind 3 builds its buttress shafts from one fixed block instead of the wall
				// palette.
				c.fill(x, 1, z, x, 4, z, k.kind == 3 ? Palette.of(Blocks.f_50354_.m_49966_()) : k.wall);
				// The stair caps at y 5 slope up toward the wall.
				c.set(x, 5, z, FolkKit.stairs(k.stairs, side < 0 ? Direction.EAST : Direction.WEST, false));
			}
		}
		// low sill trim that dodges the buttresses
		for (int z = z1; z <= z2; z++) {
			for (int side = -1; side <= 1; side += 2) {
				// Skips rows where z-z1-1 is a multiple of 4, which are the buttress rows. At
				// z=z1, Java's remainder is -1, so the trim is placed there.
				if ((z - z1 - 1) % 4 != 0) {
					FolkKit.soft(c, side * 5, 1, z, FolkKit.slab(k.slab, false));
				}
			}
		}
		// windows in the far end wall
		for (int x = -2; x <= 2; x += 2) {
			// The centre window reaches y 6 and the flanking ones reach y 5. Their breakage is
			// fixed at 0.7 for kind 4 and 0.15 otherwise, and is not tied to decay.
			lancet(c, k, x, z1, 3, 7 - (x == 0 ? 1 : 2), x == 0 ? k.glassA : k.glassB,
				k.kind == 4 ? 0.7 : 0.15, Direction.NORTH);
		}
	}

	static void front(Canvas c, Look k, int z, boolean rose) {
		// Opens a two-high doorway at x=0 and spans it with three upside-down stairs at y 3.
		c.clear(0, 1, z, 0, 2, z);
		c.set(0, 3, z, FolkKit.stairs(k.stairs, Direction.NORTH, true));
		c.set(-1, 3, z, FolkKit.stairs(k.stairs, Direction.WEST, true));
		c.set(1, 3, z, FolkKit.stairs(k.stairs, Direction.EAST, true));
		if (!rose) {
			return; // no rose window over this door
		}
		// a small rose window up in the gable
		int cy = 8;
		for (int x = -1; x <= 1; x++) {
			for (int y = cy - 1; y <= cy + 1; y++) {
				// Keeps only the cells within Manhattan distance 1 of (0, 8), a plus of five
				// panes: glassA at the centre and glassB on the arms.
				if (Math.abs(x) + Math.abs(y - cy) <= 1) {
					c.set(x, y, z, c.rand(x, y, z) < (k.kind == 4 ? 0.7 : 0.15) ? Canvas.AIR
						: x == 0 && y == cy ? k.glassA : k.glassB);
				}
			}
		}
	}

	// === furnishings ===

	static void furnish(Canvas c, Look k, int z1, int z2, double decay) {
		// the raised chancel floor and its step edge
		for (int x = -3; x <= 3; x++) {
			// The chancel is raised one block over z1+1..z1+3, with aisle down the middle, and
			// fronted at z1+4 by a slab step.
			c.fill(x, 1, z1 + 1, x, 1, z1 + 3, x == 0 ? k.aisle : k.floor);
			c.set(x, 1, z1 + 4, FolkKit.slab(k.slab, false));
		}
		c.fill(-1, 2, z1 + 2, 1, 2, z1 + 2,
			k.kind == 3 ? Palette.of(st(ModBlocks.CHISELED_RIME_BRICKS))
				: Palette.of(RuinKit.chiseled()));
		// The centre of the altar top is the gilded block, or chiseled again for kind 4.
		c.set(0, 2, z1 + 2, k.kind == 4 ? RuinKit.chiseled() : RuinKit.gilded());
		// altar candles, the candle shrine and an offering bowl
		c.set(-1, 3, z1 + 2, FolkKit.candles(3, true));
		c.set(1, 3, z1 + 2, FolkKit.candles(2, true));
		c.set(3, 2, z1 + 2, st(ModBlocks.CANDLE_SHRINE).m_61124_(
			net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_, Direction.SOUTH));
		c.set(-3, 2, z1 + 3, ModBlocks.OFFERING_BOWL.get().m_49966_()
			.m_61124_(com.melvadex.block.hearth.OfferingBowlBlock.FILLED, true));

		// pews: twin rows of stairs, burnt in the embered kind
		boolean burnt = k.kind == 4;
		// Pew rows run every two blocks from z1+7, with three seats on each side of the aisle.
		for (int z = z1 + 7; z <= z2 - 3; z += 2) {
			for (int x = 1; x <= 3; x++) {
				for (int side = -1; side <= 1; side += 2) {
					// One roll decides both loss and remnant. Below the threshold the seat is
					// missing, and below 0.08 a slab or charred planks lie in its place. For
					// example, at decay 0.5 the threshold is 0.35: r=0.05 leaves a slab, r=0.2
					// leaves nothing and r=0.6 gives a pew facing south.
					double r = c.rand(x * side, 81, z);
					if (r < (burnt ? 0.75 : 0.2 + 0.3 * decay)) {
						if (r < 0.08) {
							c.set(x * side, 1, z, burnt ? st(ModBlocks.CHARRED_PLANKS)
								: FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), false));
						}
					} else {
						c.set(x * side, 1, z, FolkKit.stairs(k.pew, Direction.SOUTH, false));
					}
				}
			}
		}
		// Lays a runner down the aisle, broken where the noise reaches 0.7; kinds 3 and 4 get
		// none.
		if (!burnt && k.kind != 3) {
			for (int z = z1 + 5; z <= z2 - 1; z++) {
				if (c.noise(0.0, 83.0, z, 3.0) < 0.7) {
					c.set(0, 1, z, Blocks.f_50350_.m_49966_());
				}
			}
		}
		// wall brackets with candles
		for (int z = z1 + 5; z <= z2 - 2; z += 4) {
			for (int side = -1; side <= 1; side += 2) {
				c.set(side * 3, 3, z, FolkKit.stairs(k.stairs, side < 0 ? Direction.WEST : Direction.EAST, true));
				// The candle count is 1 to 3 from the roll. All candles are lit except in burnt
				// churches, where each bracket lights on a 40% chance.
				c.set(side * 3, 4, z, FolkKit.candles(1 + (int) (c.rand(side, 79, z) * 3), !burnt || c.chance(side, 77, z, 0.4)));
			}
		}
		// Near the front corner: a cauldron at level 3 or, when burnt, a fixed plain block.
		c.set(3, 1, z2 - 1, burnt ? Blocks.f_50256_.m_49966_()
			: Blocks.f_152476_.m_49966_().m_61124_(net.minecraft.world.level.block.LayeredCauldronBlock.f_153514_, 3));
		// lanterns down the nave
		for (int z = z1 + 3; z <= z2 - 3; z += 4) {
			// Hanging lamps sit at y 7 along the aisle, every four blocks.
			c.set(0, 7, z, hung(k.lamp, true));
		}
		// the fallen and the broken
		RuinKit.rubble(c, -3, z1 + 5, 3, z2 - 1, 1, 0.03 + 0.08 * decay);
		for (int x = -3; x <= 3; x++) {
			for (int z = z1 + 1; z <= z2 - 1; z++) {
				// The four top corners of the interior, at y 7, each get a softly placed block.
				boolean nook = Math.abs(x) == 3 && (z == z1 + 1 || z == z2 - 1);
				if (nook) {
					FolkKit.soft(c, x, 7, z, Blocks.f_50033_.m_49966_());
				}
				// With green at 0.35 the noise must exceed 0.853; with green at 0 the check is
				// skipped.
				if (k.green > 0.0 && c.noise(x, 85.0, z, 3.5) > 1.0 - k.green * 0.42) {
					FolkKit.soft(c, x, 1, z, k.kind == 2 && c.chance(x, 87, z, 0.25)
						? RuinKit.glowmoss() : Blocks.f_152543_.m_49966_());
				}
				// Kind 2 sinks pools into the floor beyond the chancel, only where y 1 is not
				// solid, and lines each pool bottom at y -1.
				if (k.kind == 2 && Math.abs(x) < 3 && z > z1 + 5
					&& c.noise(x, 89.0, z, 4.0) > 0.7 && !c.isSolid(x, 1, z)) {
					c.set(x, 0, z, Canvas.WATER);
					c.set(x, -1, z, Blocks.f_220864_.m_49966_());
					// Moss or runner placed earlier in this same pass would float over the water,
					// so it is removed; this works only because the green step runs first.
					if (c.get(x, 1, z).m_60713_(Blocks.f_152543_) || c.get(x, 1, z).m_60713_(Blocks.f_50350_)) {
						c.set(x, 1, z, Canvas.AIR);
					}
				}
				// Kind 3 scatters a block at y 1 on a 25% chance wherever hole() fires with the
				// look's unscaled share.
				if (k.kind == 3 && c.chance(x, 91, z, 0.25) && hole(c, x, z, k.holes)) {
					FolkKit.soft(c, x, 1, z, Blocks.f_50125_.m_49966_());
				}
			}
		}
	}

	// === the vestry beside the chancel ===

	static void vestry(Canvas c, Look k, int z1, int z2, String note) {
		// The vestry spans x 5 to 8 against the nave's east wall at x=4, so x=5 is walled only on
		// its two end rows.
		int x1 = 5, x2 = 8;
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				if (!c.columnInChunk(x, z)) {
					continue;
				}
				boolean edge = x == x2 || z == z1 || z == z2;
				c.foundation(x, z, -1, 14, k.wall);
				c.set(x, 0, z, edge ? k.wall : k.floor);
				c.clear(x, 1, z, x, 8, z);
				if (edge) {
					// Wall height drops eastward as 3+(x2-x), from 6 at x=5 to 3 at x=8, to follow
					// the lean-to roof.
					c.fill(x, 1, z, x, 3 + (x2 - x), z, k.wall);
				}
			}
		}
		// a shallow vestry roof sloping away east
		for (int i = 0; i <= x2 - x1 + 1; i++) {
			for (int z = z1 - 1; z <= z2 + 1; z++) {
				// The roof climbs from x=9, y 3 to x=5, y 7, one block per step. The outer eave
				// row (i=0) is never holed, and the other cells use half the look's hole share.
				if (i != 0 && hole(c, x2 + 1 - i, z, k.holes * 0.5)) {
					continue;
				}
				c.set(x2 + 1 - i, 3 + i, z, FolkKit.stairs(k.roofStairs, Direction.WEST, false));
			}
		}
		// door to the chancel, window, and the keeper's corner
		int mz = (z1 + z2) / 2;
		// mz is the middle row, and the doorway is cut in the nave wall at x=4.
		c.clear(4, 1, mz, 4, 2, mz);
		c.set(x2, 2, mz, k.glassB);
		// Two upside-down slabs form a desk holding the note and a cluster of four unlit candles.
		c.set(x1 + 1, 1, z1 + 1, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true));
		c.set(x1 + 2, 1, z1 + 1, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true));
		c.lore(x1 + 1, 2, z1 + 1, Direction.SOUTH, note, ModBlocks.LETTER.get());
		c.set(x1 + 2, 2, z1 + 1, FolkKit.candles(4, false));
		c.chest(x2 - 1, 1, z2 - 1, Direction.WEST, Mats.loot("hearth_home"));
		c.set(x1, 1, z2 - 1, Blocks.f_50618_.m_49966_().m_61124_(
			net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61372_, Direction.UP));
		// a barrel hidden under a cracked floor block
		c.barrel(x1 + 1, -1, z1 + 2, Mats.loot("hearth_cache"));
		c.set(x1 + 1, 0, z1 + 2, ModBlocks.CRACKED_WALL.get().m_49966_());
	}

	// === the tower ===

	static void tower(Canvas c, Look k, int z1, int height, double decay) {
		// The tower is a 5-by-5 footprint starting at the nave's front z. build passes height
		// ridge()+5 = 20, so the inner floors sit at 7 and 15 and the ceiling beams at 20.
		int z2 = z1 + 4, mid = z1 + 2;
		for (int x = -2; x <= 2; x++) {
			for (int z = z1; z <= z2; z++) {
				if (!c.columnInChunk(x, z)) {
					continue;
				}
				boolean edge = Math.abs(x) == 2 || z == z1 || z == z2;
				c.foundation(x, z, -1, 14, k.wall);
				c.set(x, 0, z, edge ? k.wall : k.aisle);
				// Clearing up to height+10 removes the nave's front wall and roof where the two
				// overlap, before the tower walls are rebuilt.
				c.clear(x, 1, z, x, height + 10, z);
				if (edge) {
					c.fill(x, 1, z, x, height, z, k.wall);
				} else {
					c.set(x, 7, z, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true)); // the ringer's floor
					c.set(x, height - 5, z, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true));
				}
			}
		}
		// buttresses at the outer end
		for (int side = -1; side <= 1; side += 2) {
			int bx = side * 3;
			// Corner buttresses stand at x=±3 on the outer wall and at x=±2 one block beyond it,
			// each 8 high with a stair cap at 9.
			if (c.columnInChunk(bx, z2)) {
				c.foundation(bx, z2, 0, 14, k.wall);
				c.fill(bx, 1, z2, bx, 8, z2, k.wall);
				c.set(bx, 9, z2, FolkKit.stairs(k.stairs, side < 0 ? Direction.EAST : Direction.WEST, false));
			}
			if (c.columnInChunk(side * 2, z2 + 1)) {
				c.foundation(side * 2, z2 + 1, 0, 14, k.wall);
				c.fill(side * 2, 1, z2 + 1, side * 2, 8, z2 + 1, k.wall);
				c.set(side * 2, 9, z2 + 1, FolkKit.stairs(k.stairs, Direction.NORTH, false));
			}
		}
		// a ledge of upside-down stairs around the belfry floor
		for (int x = -3; x <= 3; x++) {
			for (int z = z1 - 1; z <= z2 + 1; z++) {
				boolean rim = Math.abs(x) == 3 || z == z1 - 1 || z == z2 + 1;
				boolean corner = Math.abs(x) == 3 && (z == z1 - 1 || z == z2 + 1);
				// Skips the interior, the four corners and the z1-1 row. Since |x| never exceeds 3
				// here, that whole row on the nave side is left out.
				if (!rim || corner || z == z1 - 1 && Math.abs(x) <= 4) {
					continue;
				}
				// Each ledge stair faces toward the tower: east or west on the sides, and north or
				// south depending on whether z is past mid.
				Direction out = Math.abs(x) == 3 ? (x < 0 ? Direction.EAST : Direction.WEST)
					: (z > mid ? Direction.NORTH : Direction.SOUTH);
				c.set(x, height - 5, z, FolkKit.stairs(k.stairs, out, true));
			}
		}
		// doorways, the ladder, and small openings up the walls
		c.clear(0, 1, z1, 0, 2, z1);
		// The outer wall gets a door with no rose window, and the inner doorway at z1 opens into
		// the nave.
		front(c, k, z2, false);
		FolkKit.ladder(c, 1, z1 + 1, 1, height - 4, Direction.SOUTH);
		// Cuts slit openings every four blocks from y 9 up to height-8; with height 20, only y 9
		// gets them.
		for (int y = 9; y <= height - 8; y += 4) {
			c.set(-2, y, mid, Canvas.AIR);
			c.set(2, y, mid, Canvas.AIR);
			c.set(0, y, z2, Canvas.AIR);
		}
		// open arches on all four sides of the belfry
		for (Direction d : Direction.Plane.HORIZONTAL) {
			// Offsets of two from (0, mid) give the centre of each wall.
			int ox = d.m_122429_() * 2, oz = mid + d.m_122431_() * 2;
			// Each arch is open at height-3 and height-2, capped with an upside-down stair and set
			// on an upside-down slab at height-4.
			c.clear(ox, height - 3, oz, ox, height - 2, oz);
			c.set(ox, height - 1, oz, FolkKit.stairs(k.stairs, d, true));
			c.set(ox, height - 4, oz, FolkKit.slab(k.slab, true));
		}
		// a beam ceiling with the bell hung beneath, or fallen when too decayed
		c.fill(-1, height, z1 + 1, 1, height, z1 + 3, axis(k.beam, Direction.Axis.X));
		// Below decay 0.75 the bell hangs from the beam ceiling at height-1; otherwise it rests on
		// the belfry floor slab at height-5.
		if (decay < 0.75) {
			c.set(0, height - 1, mid, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
		} else {
			c.set(0, height - 4, mid, Blocks.f_50680_.m_49966_()); // the floor bell, toppled
		}
		c.chest(-1, height - 4, z1 + 3, Direction.NORTH, Mats.loot("hearth_cache"));
		// the spire
		for (int i = 0; i <= 3; i++) {
			// Ring i has radius 3-i at y = height+2i. Radius 3 at y 20 overhangs the walls,
			// followed by radius 2 at y 22 and radius 1 at y 24. At radius 0, a roof block, post
			// and lamp stack from 25 to 27.
			int r = 3 - i, y = height + i * 2;
			if (r == 0) {
				c.set(0, y - 1, mid, k.roof);
				c.set(0, y, mid, k.post.m_49966_());
				c.set(0, y + 1, mid, hung(k.lamp, false));
				continue;
			}
			for (int x = -r; x <= r; x++) {
				for (int z = -r; z <= r; z++) {
					// Keeps only the cells on the ring's square outline, at Chebyshev distance r
					// from the centre.
					if (Math.max(Math.abs(x), Math.abs(z)) != r) {
						continue;
					}
					// Side cells face east or west; cells on the north and south rows, corners
					// included, face south or north, so each ring slopes up inward.
					Direction face = Math.abs(x) == r && Math.abs(z) != r
						? (x < 0 ? Direction.EAST : Direction.WEST)
						: (z < 0 ? Direction.SOUTH : Direction.NORTH);
					// The upper rings get a roof block under each stair; the lowest ring gets
					// none.
					if (i > 0) c.set(x, y - 1, mid + z, k.roof);
					c.set(x, y, mid + z, FolkKit.stairs(k.roofStairs, face, false));
				}
			}
		}
	}

	/**
	 * Two wall piers at x=±1 rise from ridge()+1 = 16 and hold a bell at 18 under a post-and-stair
	 * cap at 19, with a lamp on top. Because it clears (0, 16), where roof places the gable ridge
	 * post, it must run after roof.
	 */
	private static void bellcote(Canvas c, Look k, int z) {
		int y = ridge() + 1;
		c.fill(-1, y, z, -1, y + 2, z, k.wall);
		c.fill(1, y, z, 1, y + 2, z, k.wall);
		c.set(0, y, z, Canvas.AIR);
		c.set(0, y + 3, z, k.post.m_49966_());
		c.set(-1, y + 3, z, FolkKit.stairs(k.stairs, Direction.EAST, false));
		c.set(1, y + 3, z, FolkKit.stairs(k.stairs, Direction.WEST, false));
		c.set(0, y + 2, z, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
		c.set(0, y + 4, z, hung(k.lamp, false));
	}

	/**
	 * An open porch over z to z+2, with fence posts at the front corners. Its pitched roof rises
	 * from y 4 to a slab ridge at 6 and reaches one row past the floor, to z+3.
	 */
	private static void porch(Canvas c, Look k, int z) {
		for (int x = -2; x <= 2; x++) {
			for (int zz = z; zz <= z + 2; zz++) {
				if (c.columnInChunk(x, zz)) {
					c.foundation(x, zz, -1, 10, k.wall);
					c.set(x, 0, zz, k.aisle);
					c.clear(x, 1, zz, x, 6, zz);
				}
			}
		}
		c.fill(-2, 1, z + 2, -2, 3, z + 2, k.fence.m_49966_());
		c.fill(2, 1, z + 2, 2, 3, z + 2, k.fence.m_49966_());
		for (int i = 0; i <= 2; i++) {
			for (int zz = z; zz <= z + 3; zz++) {
				if (i == 2) {
					c.set(0, 4 + i, zz, FolkKit.slab(k.roofSlab, false));
				} else {
					c.set(-2 + i, 4 + i, zz, FolkKit.stairs(k.roofStairs, Direction.EAST, false));
					c.set(2 - i, 4 + i, zz, FolkKit.stairs(k.roofStairs, Direction.WEST, false));
				}
			}
		}
		c.set(-3, 4, z + 2, FolkKit.stairs(k.roofStairs, Direction.EAST, false));
		c.set(3, 4, z + 2, FolkKit.stairs(k.roofStairs, Direction.WEST, false));
	}

	/**
	 * A freestanding bell frame centred on (x, z). Beam posts at x±2 rise from the ground to 4,
	 * and a crossbeam at 5 holds the bell at 4 under a slab roof at 6 that reaches x±3. A post is
	 * skipped when FolkKit.ground returns Integer.MIN_VALUE.
	 */
	private static void bellFrame(Canvas c, Look k, int x, int z) {
		for (int side = -1; side <= 1; side += 2) {
			int g = FolkKit.ground(c, x + side * 2, z);
			if (g != Integer.MIN_VALUE) {
				c.fill(x + side * 2, g + 1, z, x + side * 2, 4, z,
					axis(k.beam, Direction.Axis.Y));
			}
		}
		c.fill(x - 2, 5, z, x + 2, 5, z, axis(k.beam, Direction.Axis.X));
		c.set(x, 4, z, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
		for (int dx = -3; dx <= 3; dx++) {
			c.set(x + dx, 6, z, FolkKit.slab(k.roofSlab, false));
		}
	}

	// === the churchyard ===

	private static void yard(Canvas c, Look k, int x1, int z1, int x2, int z2, double decay) {
		// the low rubble wall around the grounds, gaps and all
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
				// Only perimeter cells take a post. A three-wide gap is left in the west side
				// around the middle row, (z1+z2)/2 rounded toward zero.
				if (!edge || !c.columnInChunk(x, z) || x == x1 && Math.abs(z - (z1 + z2) / 2) <= 1) {
					continue;
				}
				int g = FolkKit.ground(c, x, z);
				// Higher decay lowers the cutoff; decay 0.5 keeps posts only where the noise is
				// below 0.8.
				if (g != Integer.MIN_VALUE && c.noise(x, 93.0, z, 4.0) < 1.0 - 0.4 * decay) {
					FolkKit.soft(c, x, g + 1, z, k.post.m_49966_());
				}
			}
		}
		int n = 0;
		// Grave slots sit every 2 in x and every 4 in z. n counts every slot, filled or not, so
		// the every-third flag follows slot order rather than the graves actually placed.
		for (int x = x1 + 2; x <= x2 - 2; x += 2) {
			for (int z = z1 + 2; z <= z2 - 4; z += 4) {
				if (c.chance(x, 95, z, 0.8)) {
					FolkKit.grave(c, x, z, Direction.SOUTH, n % 3 == 0);
				}
				n++;
			}
		}
		// a living tree for the golden kind, a dead one elsewhere, none in the frost
		int tx = x2 - 2, tz = z2 - 2;
		// The tree stands two in from the east and south sides. Kind 0 gets the orchard tree, kind
		// 3 none, and the others a dead tree of charred or weathered beam.
		int tg = FolkKit.ground(c, tx, tz);
		if (tg != Integer.MIN_VALUE) {
			if (k.kind == 0) {
				FolkKit.orchardTree(c, tx, tg + 1, tz, false);
			} else if (k.kind != 3) {
				FolkKit.deadTree(c, tx, tg + 1, tz, 5,
					k.kind == 4 ? st(ModBlocks.CHARRED_BEAM) : st(ModBlocks.WEATHERED_BEAM));
			}
		}
	}

	// === frost for the cold kind ===

	static void rime(Canvas c, int z1, int z2) {
		// Runs from one row before the nave to one row past it.
		for (int z = z1 - 1; z <= z2 + 1; z++) {
			// icicles hung from the eaves
			for (int side = -1; side <= 1; side += 2) {
				int x = side * 5;
				// Icicles form only where the eave at y 7 is solid, so roof holes leave gaps. Each
				// is 1 or 2 long, with TIP set on the lowest block.
				if (c.chance(x, 97, z, 0.5) && c.isSolid(x, 7, z)) {
					int len = 1 + (int) (c.rand(x, 99, z) * 2);
					for (int i = 1; i <= len; i++) {
						FolkKit.soft(c, x, 7 - i, z, st(ModBlocks.ICICLE)
							.m_61124_(com.melvadex.block.ThresholdBlocks.Icicle.TIP, i == len));
					}
				}
				// ice columns along the outside walls
				if (c.noise(x, 101.0, z, 3.0) > 0.66) {
					int sx = side * 6;
					int g = FolkKit.ground(c, sx, z);
					if (g != Integer.MIN_VALUE) {
						// For a roll in [0,1), the column is 3 to 9 high and layered by height:
						// the top two blocks, the rest of the upper half and the lower part each
						// use their own block. For example, h=6 gives y 5-6, y 4 and y 1-3.
						int h = 3 + (int) (c.rand(sx, 103, z) * 7);
						for (int y = 1; y <= h; y++) {
							FolkKit.soft(c, sx, g + y, z, y > h - 2 ? Blocks.f_50126_.m_49966_()
								: y > h / 2 ? Blocks.f_50354_.m_49966_() : Blocks.f_50568_.m_49966_());
						}
					}
				}
			}
			// ice spikes on the ridge
			if (c.noise(0.0, 105.0, z, 2.5) > 0.55) {
				// Ridge spikes are 2 to 6 tall above y 15, with only the top block differing from
				// the rest.
				int h = 2 + (int) (c.rand(0, 107, z) * 5);
				for (int y = 1; y <= h; y++) {
					FolkKit.soft(c, 0, ridge() + y, z, y > h - 1 ? Blocks.f_50126_.m_49966_() : Blocks.f_50354_.m_49966_());
				}
			}
		}
	}

	// === the apse, for the kind that has one ===

	private static void apse(Canvas c, Look k, int z1) {
		// Three rows north of the nave end at z1, half-width 3 except 2 on the far row, which
		// clips the corners. Edges are walled up to 5, with stair eaves at 6 over the walls and
		// slabs at 7 over the interior.
		for (int x = -3; x <= 3; x++) {
			for (int z = z1 - 3; z <= z1 - 1; z++) {
				int reach = z == z1 - 3 ? 2 : 3;
				if (Math.abs(x) > reach || !c.columnInChunk(x, z)) {
					continue;
				}
				boolean edge = Math.abs(x) == reach || z == z1 - 3;
				c.foundation(x, z, -1, 14, k.wall);
				c.set(x, 0, z, edge ? k.wall : k.floor);
				c.clear(x, 1, z, x, 10, z);
				if (edge) {
					c.fill(x, 1, z, x, 5, z, k.wall);
				}
				Direction up = z == z1 - 3 ? Direction.SOUTH : (x < 0 ? Direction.EAST : Direction.WEST);
				c.set(x, edge ? 6 : 7, z, edge ? Palette.of(FolkKit.stairs(k.roofStairs, up, false))
					: Palette.of(FolkKit.slab(k.roofSlab, false)));
			}
		}
	}

	// === the module ===

	public static class Church implements Modules.Module {
		@Override
		public int[] bounds(CompoundTag params) {
			// The same fixed extents are returned whatever params holds.
			return new int[]{-14, -16, -15, 16, 38, 20};
		}

		@Override
		public void build(Canvas c, CompoundTag params) {
			// The look follows the biome the canvas reports.
			Look k = Chapels.look(RuinKit.biome(c));
			int v = Variants.pick(c, 3);
			// decay starts at 0.2 and adds 0.7 times the roll. It drives pane and pew loss,
			// rubble, yard wall gaps and creep, and decides whether the tower bell falls.
			double decay = 0.2 + 0.7 * Variants.roll(c, 2);
			// For example, a roll of 0.6 gives 1+(int)2.4, so the note is church_3.
			String note = "church_" + (1 + (int) (Variants.roll(c, 3) * 4));
			// Variant 0 runs the nave from z -10 to 6; the other variants run from -8 to 7.
			int z1 = v == 0 ? -10 : -8;
			int z2 = v == 0 ? 6 : 7;
			// The roof hole share grows with decay: kind 1's 0.45 at decay 0.5 becomes 0.45*0.85 =
			// 0.3825.
			double holes = k.holes * (0.5 + 0.7 * decay);

			// The apse goes in before the nave, so the nave's end wall at z1 is built whole and
			// then opened below.
			if (v == 2) {
				apse(c, k, z1);
			}
			vestry(c, k, z1 + 2, z1 + 6, note);
			nave(c, k, z1, z2, decay);
			if (v == 2) {
				// open the end wall into the apse
				c.clear(-2, 1, z1, 2, 4, z1);
				c.set(-2, 5, z1, FolkKit.stairs(k.stairs, Direction.WEST, true));
				c.set(2, 5, z1, FolkKit.stairs(k.stairs, Direction.EAST, true));
				// windows in the apse wall
				lancet(c, k, 0, z1 - 3, 3, 4, k.glassA, 0.1, Direction.NORTH);
				lancet(c, k, -2, z1 - 3, 3, 3, k.glassB, 0.2, Direction.NORTH);
				lancet(c, k, 2, z1 - 3, 3, 3, k.glassB, 0.2, Direction.NORTH);
			}
			// Roof must follow nave, whose clearing would erase it. Front must follow roof,
			// because the gable wall fill would cover the rose window.
			roof(c, k, z1, z2, holes);
			front(c, k, z2, v != 0);
			// With an apse, the chancel shifts two rows north and reaches into it.
			furnish(c, k, v == 2 ? z1 - 2 : z1, z2, decay);

			if (v == 0) {
				// Tower height is ridge()+5 = 20, and the tower's base reuses the nave front at
				// z2.
				tower(c, k, z2, ridge() + 5, decay);
			} else if (v == 1) {
				porch(c, k, z2 + 1);
				bellcote(c, k, z2);
			} else {
				bellFrame(c, k, -9, z2 - 2);
			}
			// the path up to the door and a lamp post
			int doorZ = v == 0 ? z2 + 5 : v == 1 ? z2 + 4 : z2 + 1;
			// doorZ is the first row outside the entrance for each variant: past the tower's outer
			// wall, past the porch roof, or just outside the nave front. The path runs up to six
			// further rows, capped at 19.
			FolkKit.tread(c, -1, doorZ, 1, Math.min(doorZ + 6, 19), FolkKit.earth(), 0.75);
			int lg = FolkKit.ground(c, 3, doorZ);
			if (lg != Integer.MIN_VALUE) {
				for (int y = 1; y <= 3; y++) {
					c.set(3, lg + y, doorZ, k.fence.m_49966_());
				}
				c.set(3, lg + 4, doorZ, hung(k.lamp, false));
			}
			// a notice board inside the front door
			c.lore(-3, 1, z2 - 1, Direction.NORTH, "church_3", ModBlocks.NOTICE_BOARD.get());
			// the churchyard off to the east
			yard(c, k, 10, z1 + 9, 15, z2 + 5, decay);
			// Only kind 3 gets frost and snow.
			if (k.kind == 3) {
				rime(c, z1, z2);
				FolkKit.snowOn(c, -12, z1 - 3, 15, z2 + 9, 36, 0.7);
			}
			if (k.green > 0.0) {
				// The creep share adds 0.3 times decay to green.
				FolkKit.creep(c, -4, z1, 4, z2, 7, k.green + 0.3 * decay);
			}
			// About 35% of churches get a shrine at (-8, z2): the ground block becomes paving and
			// the shrine sits on top of it.
			if (Variants.roll(c, 5) < 0.35) {
				int sg = FolkKit.ground(c, -8, z2);
				if (sg != Integer.MIN_VALUE) {
					c.set(-8, sg, z2, RuinKit.paving());
					c.shrine(-8, sg + 1, z2, Direction.EAST, "Shrine of the Small Hours");
				}
			}
		}
	}
}
