package com.melvadex.world.gen.feature;

import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.Zone;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * The Everbloom Glade's trees.
 *
 * Each tree is a leaning trunk (or several trees grouped as a {@code copse}), a crown built from
 * overlapping leaf lobes rather than one perfect hemisphere, root flares on the bigger trees, and
 * a second leaf tone <em>patchy</em> through the crown. Each tree roots on soil found near the
 * given height, and columns with a strong {@code pad} blend are skipped.
 */
public class GladeTreeFeature extends Feature<GladeTreeFeature.Config> {

    public GladeTreeFeature() {
        super(Config.CODEC);
    }

    public record Config(
            BlockState log,
            BlockState wood,
            List<BlockState> leaves,
            String form,
            int minHeight,
            int maxHeight,
            float radius,
            /** Block scattered on the ground around the tree. */
            Optional<BlockState> litter,
            /** How many of those per tree; young trees get fewer. 0 leaves it bare. */
            int litterCount
    ) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockState.f_61039_.fieldOf("log").forGetter(Config::log),
                BlockState.f_61039_.fieldOf("wood").forGetter(Config::wood),
                BlockState.f_61039_.listOf().fieldOf("leaves").forGetter(Config::leaves),
                Codec.STRING.fieldOf("form").forGetter(Config::form),
                Codec.intRange(3, 40).fieldOf("min_height").forGetter(Config::minHeight),
                Codec.intRange(3, 40).fieldOf("max_height").forGetter(Config::maxHeight),
                Codec.floatRange(1.0F, 7.0F).fieldOf("radius").forGetter(Config::radius),
                BlockState.f_61039_.optionalFieldOf("litter").forGetter(Config::litter),
                Codec.intRange(0, 40).optionalFieldOf("litter_count", 0).forGetter(Config::litterCount)
        ).apply(i, Config::new));
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        Config config = context.m_159778_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        Kit kit = new Kit(context.m_159774_(), random, origin);

        if (config.form().equals("copse")) {
            return copse(kit, config, random, origin);
        }
        // A single tree takes its form from the config, at full scale.
        return grow(kit, config, random, origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), config.form(), 1.0);
    }

    /**
     * A group of trees around the origin, more of them nearer the glade; the outer ones are always
     * young and a little smaller.
     */
    private boolean copse(Kit kit, Config config, RandomSource random, BlockPos origin) {
        double inTheWood = nearTheWood(origin.m_123341_(), origin.m_123343_());
        // The nearer the glade, the likelier a copse is placed at all.
        if (random.m_188500_() > 0.12 + 0.6 * inTheWood) return false;

        // Between 3 and 6 trees: 3, plus 0 or 1, plus round(0..2).
        int clump = 3 + random.m_188503_(2) + (int) Math.round(inTheWood * 2.0);
        boolean placed = false;
        for (int t = 0; t < clump; t++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // The first trunk stands on the root; the rest fan out to a few blocks around it.
            double r = t == 0 ? 0.0 : 3.0 + random.m_188500_() * 6.5;
            int x = origin.m_123341_() + (int) Math.round(Math.cos(angle) * r);
            int z = origin.m_123343_() + (int) Math.round(Math.sin(angle) * r);
            // The ground is searched from the origin height; grow is given the block above it and
            // looks back down one.
            int base = kit.groundAt(x, origin.m_123342_(), z, 6);
            if (base == Integer.MIN_VALUE) continue;
            // Trees further than 7 blocks out are always young; closer ones are young one time in four.
            String dress = (r > 7.0 || random.m_188503_(4) == 0) ? "young" : "aspen";
            // |= always evaluates grow, so every tree in the clump is tried even after one has
            // been placed.
            placed |= grow(kit, config, random, x, base + 1, z, dress, r > 7.0 ? 0.85 : 1.0);
        }
        return placed;
    }

    /** Samples eight directions at 40 and 90 blocks out; glade hits on the inner ring count
     *  double. Returns a share from 0 to 1. */
    private static double nearTheWood(int x, int z) {
        Atlas atlas = AtlasHolder.get();
        double score = 0.0;
        for (int spoke = 0; spoke < 8; spoke++) {
            double angle = spoke * Math.PI / 4.0;
            for (int ring = 0; ring < 2; ring++) {
                double radius = ring == 0 ? 40.0 : 90.0;
                int px = x + (int) (Math.cos(angle) * radius);
                int pz = z + (int) (Math.sin(angle) * radius);
                if (atlas.probe(px, pz).zone() == Zone.EVERBLOOM_GLADE) score += ring == 0 ? 2.0 : 1.0;
            }
        }
        // The maximum is 8 spokes × (2 + 1) = 24, so a glade on every probe gives 1.0.
        return score / 24.0;
    }

    /**
     * Grows one tree on the soil found just below {@code (ox, oy, oz)}: a trunk, a lobed crown and
     * optional litter. {@code form} picks the shape; {@code scale} makes the tree smaller or larger.
     */
    private boolean grow(Kit kit, Config config, RandomSource random, int ox, int oy, int oz, String form, double scale) {
        // Skip columns where the pad blend is strong.
        if (AtlasHolder.get().column(ox, oz).pad > 0.25) return false;
        int base = kit.groundAt(ox, oy - 1, oz, 3);
        if (base == Integer.MIN_VALUE || !Kit.soil(kit.get(ox, base, oz))) return false;
        // Bump base so the trunk starts on the block above the soil.
        base++;

        // Young trees run at about half the configured height.
        boolean showy = form.equals("tall");
        boolean broad = form.equals("broad");
        boolean bright = form.equals("young");
        int minHeight = config.minHeight();
        // The codec checks the two heights separately, so min_height can exceed max_height;
        // clamping keeps the bound at 141 at least 1.
        int maxHeight = Math.max(minHeight, config.maxHeight());
        if (bright) {
            minHeight = Math.max(4, minHeight / 2);
            // For example, 8..14 becomes 4..7 and 10..12 becomes 5..6; the young range always
            // spans at least two heights.
            maxHeight = Math.max(minHeight + 1, maxHeight / 2);
        }
        // For example, min 8, a roll giving 12 and scale 0.85: round(10.2) = 10.
        int height = (int) Math.round((minHeight + random.m_188503_(maxHeight - minHeight + 1)) * scale);
        // The 6 leaves headroom for the cap, up to two above the top, and the two scan rows above
        // it.
        if (base + height + 6 >= kit.level.m_151558_()) return false;
        // For example, radius 4, young, a middle roll and scale 0.85: 4 × 0.62 × 1.0 × 0.92 ≈ 2.3.
        double radius = config.radius() * (bright ? 0.62 : 1.0) * (0.86 + random.m_188500_() * 0.28) * Math.sqrt(scale);

        // Room to grow: the bare trunk up to the crown must be clear before anything is placed.
        for (int y = base; y < base + height; y++) {
            if (!Kit.open(kit.get(ox, y, oz))) return false;
        }

        // Short trees lean only a little; tall ones and the tall form up to a block and a half.
        double lean = (!showy && height < 15) ? random.m_188500_() * 0.6 : random.m_188500_() * 1.5;
        double leanAngle = random.m_188500_() * Math.PI * 2.0;
        double topX = ox + 0.5 + Math.cos(leanAngle) * lean;
        double topZ = oz + 0.5 + Math.sin(leanAngle) * lean;
        int top = base + height - 1;

        // Where the crown starts, as a share of the height: highest on broad trees, lowest on
        // young ones.
        double bankFraction = broad ? 0.36 + random.m_188500_() * 0.08
                : bright ? 0.3
                : showy ? 0.34 + random.m_188500_() * 0.06
                : 0.30 + random.m_188500_() * 0.08;
        // For example, height 12 and fraction 0.34 put the crown base 4 blocks above the root.
        int bank = base + (int) Math.round(height * bankFraction);
        int cap = top + (broad ? 1 : 2);

        // Probe eight points around the crown at its middle height and count the solid blocks
        // there that are not in the tag.
        int mid = (bank + cap) / 2;
        int chamfer = 0;
        for (int spoke = 0; spoke < 8; spoke++) {
            double angle = spoke * Math.PI / 4.0;
            // Probes at 0.85 of the radius sit just inside the crown's edge.
            int sx = (int) Math.floor(topX + Math.cos(angle) * radius * 0.85);
            int sz = (int) Math.floor(topZ + Math.sin(angle) * radius * 0.85);
            if (!Kit.open(kit.get(sx, mid, sz)) && !kit.get(sx, mid, sz).m_204336_(BlockTags.f_13106_)) chamfer++;
        }
        if (chamfer >= 3) return false;  // Too crowded to fit a crown.
        // A little crowding just shrinks the crown.
        if (chamfer > 0) radius *= 0.7;

        // Trunk: a gentle lean toward the crown centre, so the bole and the canopy are one tree.
        BlockState bark = Kit.along(config.log(), Direction.Axis.Y);
        // Every return false above comes before the first set, so a rejected tree leaves nothing
        // behind and a copse can simply move on.
        for (int y = base; y <= top; y++) {
            // Max(1, …) guards the division when top equals base.
            double t = (y - base) / (double) Math.max(1, top - base);
            t = t * t; // Most of the lean happens up high, like a real trunk easing into the crown.
            // With squared t, halfway up the trunk has only a quarter of its lean.
            int tx = (int) Math.floor(ox + 0.5 + (topX - ox - 0.5) * t);
            int tz = (int) Math.floor(oz + 0.5 + (topZ - oz - 0.5) * t);
            if (Kit.open(kit.get(tx, y, tz))) kit.set(tx, y, tz, bark);
        }
        // Tall trees get wood flares beside the trunk foot on some sides, on the ground and only
        // into open air.
        if ((showy || height >= 18)) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (random.m_188503_(3) == 0) continue;
                int sx = ox + side.m_122429_();
                int sz = oz + side.m_122431_();
                int ground = kit.groundAt(sx, base, sz, 2);
                // Flares go only where the neighbouring ground is no higher than the trunk foot.
                if (ground == Integer.MIN_VALUE || ground > base) continue;
                if (Kit.open(kit.get(sx, ground + 1, sz))) kit.set(sx, ground + 1, sz, config.wood());
            }
        }
        // One main leaf tone per tree, and a different one for the patches.
        List<BlockState> tones = config.leaves();
        int main = pickTone(random, tones.size());
        BlockState leaf = persistent(tones.get(main));
        // The patch tone is one or two steps after the main one; with one tone it equals the main
        // tone, with two it is always the other.
        BlockState patch = persistent(tones.get((main + 1 + ((tones.size() > 2 && random.m_188499_()) ? 1 : 0)) % tones.size()));
        // The crown: a leaf mass filled from overlapping ellipsoids — a core around the trunk top
        // and a ring of lobes that break up the silhouette.
        double cx = topX;
        double cz = topZ;
        double cy = (bank + cap) / 2.0;
        // The floor of 1.6 keeps the divisions by hh at 248 and in the lobe drops away from tiny
        // values.
        double hh = Math.max(1.6, (cap - bank) / 2.0);
        if (broad) {
            // Broad crowns get a taller core, bounded by the radius.
            hh = Math.max(2.6, Math.min(hh + 0.8, radius * 0.8));
            cy = cap - hh; // Hang the core from the crown top.
        }
        // Showy and broad trees get 5 to 7 lobes, young ones 2 to 4, others 3 to 5.
        int loneCount = (showy ? 5 : broad ? 5 : bright ? 2 : 3) + random.m_188503_(3);
        double[][] lobe = new double[loneCount][5]; // x, y, z, horizontal, vertical radii
        double phase = random.m_188500_() * Math.PI * 2.0;
        for (int i = 0; i < loneCount; i++) {
            // Lobes are evenly spaced round the crown, each turned by up to ±0.35 radians.
            double a = phase + i * Math.PI * 2.0 / loneCount + (random.m_188500_() - 0.5) * 0.7;
            double nudge = radius * (broad ? 0.66 : 0.36 + random.m_188500_() * 0.12);
            // Vertical offset of the lobe from the crown centre.
            double hang = broad ? (random.m_188500_() * 0.9 - 0.2) * hh * 0.7
                    : (random.m_188500_() * 1.4 - 0.55) * hh * (showy ? 0.9 : 0.7);
            lobe[i][0] = cx + Math.cos(a) * nudge;
            lobe[i][1] = cy + hang;
            lobe[i][2] = cz + Math.sin(a) * nudge;

            double reach = radius * (broad ? 0.58 : 0.62 + random.m_188500_() * 0.16);
            double drop = hh * (broad ? 0.85 : 0.5 + random.m_188500_() * 0.2);
            lobe[i][3] = reach;
            lobe[i][4] = drop;

            // Broad trees carry a limb from the crown base out to each lobe.
            if (broad) kit.limb(cx, bank, cz, lobe[i][0], lobe[i][1] - drop * 0.4, lobe[i][2], config.wood());
        }

        // Scan a box around the crown, padded past its radius.
        int r = (int) Math.ceil(radius * (broad ? 1.6 : 1.4)) + 1;
        // One seed per tree makes the rim fray and the patches consistent across every block of
        // this crown.
        long noise = random.m_188505_();
        boolean dappled = random.m_188500_() < 0.65;
        // Two rows of margin below the crown base and above the cap.
        for (int y = bank - 2; y <= cap + 2; y++) {
            for (int z = (int) Math.floor(cz) - r; z <= (int) Math.floor(cz) + r; z++) {
                for (int x = (int) Math.floor(cx) - r; x <= (int) Math.floor(cx) + r; x++) {
                    double px = x + 0.5, py = y + 0.5, pz = z + 0.5;
                    // Core ellipsoid, narrowing a little toward the top.
                    double t = Mth.m_14008_((py - cy) / hh, -1.6, 1.6);
                    double n = radius * (1.0 - 0.2 * t);
                    // d ≤ 1 is inside the core; taking the minimum over the lobes makes the crown
                    // their union.
                    double d = ((px - cx) * (px - cx) + (pz - cz) * (pz - cz)) / (n * n) + t * t;
                    for (double[] l : lobe) {
                        double dd = ((px - l[0]) * (px - l[0]) + (pz - l[2]) * (pz - l[2])) / (l[3] * l[3])
                                + (py - l[1]) * (py - l[1]) / (l[4] * l[4]);
                        d = Math.min(d, dd);
                    }
                    // The leaves fray at the very edge of their reach.
                    double rim = 1.0 - 0.14 * hash(noise, x, y, z);
                    if (d > rim) continue;
                    BlockState existing = kit.get(x, y, z);
                    if (!existing.m_60795_()) {
                        // Only open, dry blocks outside the leaves tag take leaves.
                        if (!(Kit.open(existing)
                                && !existing.m_204336_(BlockTags.f_13035_)
                                && existing.m_60819_().m_76178_())) continue;
                    }
                    // About 65% of trees get patches, only where the smooth noise runs above 0.62.
                    boolean patchLeaf = dappled && soft(noise, x, y, z) > 0.62;
                    kit.set(x, y, z, patchLeaf ? patch : leaf);
                }
            }
        }

        // Scatter litter on soil with air above it around the trunk.
        if (config.litter().isPresent() && config.litterCount() > 0) {
            BlockState plate = config.litter().get();
            // Young trees drop 60%: a count of 10 gives 4.
            int scatter = (int) Math.round(config.litterCount() * (bright ? 0.4 : 1.0));
            for (int i = 0; i < scatter; i++) {
                double a = random.m_188500_() * Math.PI * 2.0;
                // Anywhere from one block out to just past the crown's radius.
                double rr = 1.0 + random.m_188500_() * (radius + 1.5);
                int px = (int) Math.floor(ox + 0.5 + Math.cos(a) * rr);
                int pz = (int) Math.floor(oz + 0.5 + Math.sin(a) * rr);
                int ground = kit.groundAt(px, base, pz, 3);
                if (ground == Integer.MIN_VALUE || !Kit.soil(kit.get(px, ground, pz))) continue;
                if (!kit.get(px, ground + 1, pz).m_60795_()) continue;

                BlockState spread = plate;
                if (spread.m_61138_(BlockStateProperties.f_271526_)) {
                    spread = spread.m_61124_(BlockStateProperties.f_271526_, 1 + random.m_188503_(4));
                }
                if (spread.m_61138_(BlockStateProperties.f_61374_)) {
                    spread = spread.m_61124_(BlockStateProperties.f_61374_, Direction.m_122407_(random.m_188503_(4)));
                }
                kit.set(px, ground + 1, pz, spread);
            }
        }
        return true;
    }

    /** Favours the first tone: 50/30/20 over three or more tones, 50/50 over two. */
    private static int pickTone(RandomSource random, int available) {
        double roll = random.m_188500_();
        // With one tone only index 0 is returned, so indexing stays in bounds.
        if (available <= 1 || roll < 0.5) return 0;
        if (available == 2 || roll < 0.8) return 1;
        return 2;
    }

    /** Marks leaves persistent where the block has that property. */
    private static BlockState persistent(BlockState leaves) {
        // Other states pass through unchanged.
        return leaves.m_61138_(BlockStateProperties.f_61447_) ? leaves.m_61124_(BlockStateProperties.f_61447_, true) : leaves;
    }

    /** Hash in [0,1) for per-block leaf variation: a pure function of the seed and position. */
    private static double hash(long seed, int x, int y, int z) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
        h ^= h >>> 32;
        // The top 53 bits times 2^-53 give a value in [0,1).
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Smooth value noise in [0,1] over leaf cells a few blocks across: contiguous patches,
     *  rounded outlines, a mottled rather than a speckled crown. */
    private static double soft(long seed, int x, int y, int z) {
        // Lattice cells are 3.6 blocks across.
        double fx = (x + 0.5) / 3.6, fy = (y + 0.5) / 3.6, fz = (z + 0.5) / 3.6;
        int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy), iz = (int) Math.floor(fz);
        double tx = fx - ix, ty = fy - iy, tz = fz - iz;
        // Smoothstep weights remove creases at cell borders.
        tx = tx * tx * (3 - 2 * tx);
        ty = ty * ty * (3 - 2 * ty);
        tz = tz * tz * (3 - 2 * tz);
        // A derived seed keeps this lattice apart from the per-block hash values that use the raw
        // seed.
        long s = seed * 31 + 7;
        double result = 0;
        for (int c = 0; c < 8; c++) {
            int dx = c & 1, dy = (c >> 1) & 1, dz = (c >> 2) & 1;
            double w = (dx == 1 ? tx : 1 - tx) * (dy == 1 ? ty : 1 - ty) * (dz == 1 ? tz : 1 - tz);
            result += w * hash(s, ix + dx, iy + dy, iz + dz);
        }
        // The eight weights sum to 1, so the blend stays within the hash's range.
        return result;
    }
}
