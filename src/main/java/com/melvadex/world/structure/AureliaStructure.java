package com.melvadex.world.structure;

import com.melvadex.registry.ModWorldgen;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.BossSites;
import com.melvadex.world.gen.atlas.Spreads;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * One structure instance = one named layout. Everything about a layout's
 * composition lives in its {@link Layouts} entry; this type only points at it.
 */
public class AureliaStructure extends Structure {

    /**
     * Only "layout" is required. random_rotation defaults to true.
     */
    public static final Codec<AureliaStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
            m_226567_(i),
            Codec.STRING.fieldOf("layout").forGetter(s -> s.layout),
            Codec.INT.optionalFieldOf("fixed_x").forGetter(s -> s.fixedX),
            Codec.INT.optionalFieldOf("fixed_z").forGetter(s -> s.fixedZ),
            Codec.INT.optionalFieldOf("fixed_y").forGetter(s -> s.fixedY),
            Codec.BOOL.optionalFieldOf("random_rotation", true).forGetter(s -> s.randomRotation)
    ).apply(i, AureliaStructure::new));

    private final String layout;
    private final Optional<Integer> fixedX;
    private final Optional<Integer> fixedZ;
    private final Optional<Integer> fixedY;
    private final boolean randomRotation;

    public AureliaStructure(Structure.StructureSettings settings, String layout,
                            Optional<Integer> fixedX, Optional<Integer> fixedZ,
                            Optional<Integer> fixedY, boolean randomRotation) {
        super(settings);
        this.layout = layout;
        this.fixedX = fixedX;
        this.fixedZ = fixedZ;
        this.fixedY = fixedY;
        this.randomRotation = randomRotation;
    }

    @Override
    public Optional<Structure.GenerationStub> m_262864_(Structure.GenerationContext ctx) {
        // Non-boss atlas spread layouts place straight from their spot,
        // skipping the default start checks.
        boolean atlas = BossSites.Kind.of(layout) == null
                && AtlasHolder.get().spreads.def(layout) != null;
        return atlas ? m_214086_(ctx) : super.m_262864_(ctx);
    }

    @Override
    protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext ctx) {
        Layouts.Layout layout = Layouts.get(this.layout);
        if (layout == null) {
            return Optional.empty();
        }

        // Without fixed_x or fixed_z, the position comes from the start chunk. A boss site or
        // spread spot below overrides even fixed values.
        int x = fixedX.orElse(ctx.f_226628_().m_151390_());
        int z = fixedZ.orElse(ctx.f_226628_().m_151393_());

        // Bosses take the atlas site in this chunk, if it is of their kind.
        BossSites.Kind boss = BossSites.Kind.of(this.layout);
        if (boss != null) {
            BossSites.Site site = AtlasHolder.get().sites
                    .inChunk(ctx.f_226628_().f_45578_, ctx.f_226628_().f_45579_);
            // A boss layout only starts in the chunk holding a site of its own kind.
            if (site == null || site.kind() != boss) {
                return Optional.empty();
            }
            x = site.x();
            z = site.z();
        }

        // Atlas spread layouts take their spot in this chunk.
        Spreads spreads = AtlasHolder.get().spreads;
        // A spread definition is ignored for boss layouts.
        Spreads.Def spread = boss == null ? spreads.def(this.layout) : null;
        Spreads.Spot spot = null;
        if (spread != null) {
            spot = spreads.at(spread, ctx.f_226628_().f_45578_, ctx.f_226628_().f_45579_);
            if (spot == null) {
                return Optional.empty();
            }
            x = spot.x();
            z = spot.z();
        }

        if (layout.choosesSite()) {
            // The layout picks its own site; random_rotation turns it as a whole.
            Layouts.Terrain land = (tx, tz) -> ctx.f_226622_().m_223235_(tx, tz,
                    Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
            BlockPos site = layout.site(x, z, land);
            if (site == null) {
                return Optional.empty();
            }
            // The turn is drawn before the seed, and only when random_rotation is on. Changing
            // this order changes every later seed.
            Rotation turn = randomRotation
                    ? Rotation.m_221990_(ctx.f_226626_()) : Rotation.NONE;
            long siteSeed = ctx.f_226626_().m_188505_();
            return Optional.of(new Structure.GenerationStub(site, builder ->
                    layout.build(builder, site, turn, siteSeed, land)));
        }

        int y;
        if (fixedY.isPresent()) {
            // A fixed y is used as given: no terrain check and no yOffset.
            y = fixedY.get();
        } else if (spot != null && spread.padRadius() > 0) {
            // Padded spots carry their own level.
            y = spot.level() + layout.yOffset();
        } else {
            // Sample the centre and footprint corners; reject when their
            // height spread exceeds the layout's slope tolerance.
            int r = layout.footprintRadius();
            // h ends as the lowest sample and highest as the highest. For example, heights 70, 72,
            // 75, 71, 70 give a spread of 5, which is rejected when maxSlope is 4.
            int h = Integer.MAX_VALUE;
            int[][] offsets = {{0, 0}, {r, r}, {-r, r}, {r, -r}, {-r, -r}};
            int highest = Integer.MIN_VALUE;
            for (int[] o : offsets) {
                int s = ctx.f_226622_().m_223235_(x + o[0], z + o[1],
                        Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
                h = Math.min(h, s);
                highest = Math.max(highest, s);
            }
            // Spread spots skip the slope check.
            if (spot == null && highest - h > layout.maxSlope()) {
                return Optional.empty();
            }
            int centre = ctx.f_226622_().m_223235_(x, z,
                    Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
            // Non-spread sites reject a centre at or below sea level unless
            // the layout may sit in water.
            y = spot == null && !layout.underwaterOk() && centre <= 62 ? -1 : Math.min(centre, h + 2);
            if (y < 0) {
                return Optional.empty();
            }
            y += layout.yOffset();
        }

        // The hub takes the atlas hub's turn instead of the random one.
        Rotation chosen = randomRotation
                ? Rotation.m_221990_(ctx.f_226626_()) : Rotation.NONE;
        if (this.layout.equals("musterhold")) {
            Atlas.Hub hub = AtlasHolder.get().hub();
            // hub.turn() indexes Rotation.values() directly, so it must be 0-3.
            chosen = hub == null ? Rotation.NONE : Rotation.values()[hub.turn()];
        }
        Rotation rotation = chosen;
        BlockPos origin = new BlockPos(x, y, z);
        long seed = ctx.f_226626_().m_188505_();
        Layouts.Terrain land = (tx, tz) -> ctx.f_226622_().m_223235_(tx, tz,
                Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());

        return Optional.of(new Structure.GenerationStub(origin,
                builder -> layout.build(builder, origin, rotation, seed, land)));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModWorldgen.AURELIA_STRUCTURE.get();
    }
}
