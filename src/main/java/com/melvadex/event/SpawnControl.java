package com.melvadex.event;

import com.melvadex.MelvaDexMod;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.BossSites;
import com.melvadex.world.gen.atlas.Spreads;
import com.melvadex.world.structure.Layouts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Controls natural spawning in Aurelia.
 *
 * <p>Spawns are refused near boss sites, the hub, spread pads and petal crypts, and natural
 * monster spawns are thinned by chance and capped by how many monsters are already nearby.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpawnControl {

    /** Footprint per site kind, filled lazily and replaced as a whole, read on every spawn roll. */
    private static volatile Map<BossSites.Kind, BoundingBox> plans = new EnumMap<>(BossSites.Kind.class);

    private SpawnControl() {}

    @SubscribeEvent
    public static void onPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        MobSpawnType type = event.getSpawnType();
        // Spawners, eggs and commands pass untouched.
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION) return;

        ServerLevel level = event.getLevel().m_6018_();
        if (level.m_46472_() != ModDimensions.AURELIA) return;

        BlockPos pos = event.getPos();

        // Quiet zones deny both spawn types, but crypt structure starts are consulted only for
        // NATURAL spawns.
        if (MelvaDexConfig.quietStructures() && inQuietZone(level, pos, type == MobSpawnType.NATURAL)) {
            event.setResult(Event.Result.DENY);
            return;
        }

        // Thinning and the crowd cap apply only to natural monster spawns.
        if (type != MobSpawnType.NATURAL || event.getEntityType().m_20674_() != MobCategory.MONSTER) return;

        // The random roll goes first, so crowded, which searches for entities, runs only for rolls
        // that pass.
        if (event.getRandom().m_188501_() >= MelvaDexConfig.naturalSpawnChance() || crowded(level, pos)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * With daylight spawning on, this mod's monsters in Aurelia skip the light check and only need
     * an unobstructed spot.
     */
    @SubscribeEvent
    public static void onPosition(MobSpawnEvent.PositionCheck event) {
        MobSpawnType type = event.getSpawnType();
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION) return;
        if (!MelvaDexConfig.daylightSpawning()) return;

        ServerLevel level = event.getLevel().m_6018_();
        if (level.m_46472_() != ModDimensions.AURELIA) return;

        // Only monsters this mod owns.
        Mob mob = event.getEntity();
        if (!(mob instanceof Enemy)) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        // Types without a key or from another namespace keep the default checks.
        if (id == null || !id.m_135827_().equals("melvadex")) return;

        // This result replaces the default position check, so m_6914_ alone decides.
        event.setResult(mob.m_6914_(event.getLevel())
                ? Event.Result.ALLOW : Event.Result.DENY);
    }

    /** Whether at least {@code naturalSpawnLimit} living monsters are within the configured radius. */
    public static boolean crowded(ServerLevel level, BlockPos pos) {
        int limit = MelvaDexConfig.naturalSpawnLimit();
        // A limit of 0 or less denies every natural monster spawn.
        if (limit <= 0) return true;
        if (level.m_46461_()) {
            // By day only the configured share of the limit applies.
            limit = Math.max(1, (int) Math.round(limit * MelvaDexConfig.daylightSpawnShare()));
        }

        int r = MelvaDexConfig.naturalSpawnRadius();
        List<Mob> found = new ArrayList<>(limit);
        // The box reaches r blocks each side in x and z, with +1 on the upper end to take in the
        // far column, and spans m_141937_ to m_151558_ in y. E.g. r 32 at x 100 covers 68 to 133.
        level.m_260826_(EntityTypeTest.m_156916_(Mob.class),
                new AABB(pos.m_123341_() - r, level.m_141937_(), pos.m_123343_() - r,
                         pos.m_123341_() + r + 1, level.m_151558_(), pos.m_123343_() + r + 1),
                e -> e instanceof Enemy && e.m_6084_(), found, limit);
        return found.size() >= limit;
    }

    /**
     * Whether {@code pos} lies near a boss site, the hub or a spread pad, or, when {@code lookUp}
     * is set, inside a petal crypt.
     */
    public static boolean inQuietZone(ServerLevel level, BlockPos pos, boolean lookUp) {
        int margin = MelvaDexConfig.quietMargin();
        Atlas atlas = AtlasHolder.get();

        // Boss sites, from the atlas alone. No structure is resolved here.
        BossSites.Site site = atlas.sites.nearest(pos.m_123341_(), pos.m_123343_(), null, 320);
        if (site != null) {
            BoundingBox plan = plan(site.kind());
            // The plan is built relative to a fixed position, so pos is shifted by the site. E.g.
            // a site at 1000,-200 and pos 1030,-190 test 30,10 against the plan widened by margin.
            int x = pos.m_123341_() - site.x(), z = pos.m_123343_() - site.z();
            if (plan != null
                    && x >= plan.m_162395_() - margin && x <= plan.m_162399_() + margin
                    && z >= plan.m_162398_() - margin && z <= plan.m_162401_() + margin) {
                return true;
            }
        }

        // Around the hub.
        Atlas.Hub hub = atlas.hub();
        // The hub radius is a fixed 160 and ignores margin.
        if (hub != null && Math.hypot(pos.m_123341_() - hub.x(), pos.m_123343_() - hub.z()) <= 160) return true;

        // Near the pad of any spread that has one.
        for (Spreads.Def def : atlas.spreads.defs()) {
            if (def.padRadius() <= 0) continue;
            // The search reaches the pad radius plus margin.
            if (atlas.spreads.nearest(def, pos.m_123341_(), pos.m_123343_(), def.padRadius() + margin) != null) return true;
        }

        if (lookUp) {
            Structure crypt = level.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7745_(MelvaDexMod.id("petal_crypt"));
            // Without a registered petal_crypt, only the other zones apply.
            if (crypt != null) {
                for (StructureStart start : level.m_215010_().m_220477_(new ChunkPos(pos), s -> s == crypt)) {
                    // Crypt boxes grow by margin, capped at 16, and only starts for which m_73603_
                    // holds count.
                    if (start.m_73603_() && start.m_73601_().m_191961_(Math.min(margin, 16)).m_71051_(pos)) return true;
                }
            }
        }
        return false;
    }

    /**
     * The footprint of a site kind's layout, built once at the origin and cached; a site's box is
     * this one offset to the site.
     */
    private static BoundingBox plan(BossSites.Kind kind) {
        // Crypts have no plan; they are checked by their structure starts instead.
        if (kind == BossSites.Kind.CRYPT) return null;
        // Reads the field once, so the lookup and the copy below use the same map.
        Map<BossSites.Kind, BoundingBox> known = plans;
        BoundingBox found = known.get(kind);
        if (found != null) return found;

        // Half-widths, used only when the layout fails to build.
        int fallback = switch (kind) {
            case CITADEL     -> 80;
            case CATHEDRAL   -> 130;
            case OBSERVATORY -> 44;
            default          -> 34;
        };
        found = footprint(kind.structure, BlockPos.f_121853_, fallback);
        // Copy-on-write: readers on other threads always see a complete map. Two threads racing
        // may both build a footprint and one put may be lost; the later write wins, and the lost
        // kind is rebuilt on a later call.
        Map<BossSites.Kind, BoundingBox> next = new EnumMap<>(known);
        next.put(kind, found);
        plans = next; // never mutate the live map
        return found;
    }

    private static BoundingBox footprint(String layout, BlockPos origin, int fallbackRadius) {
        try {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            Layouts.get(layout).build(builder, origin, Rotation.NONE, 0L);
            return builder.m_192798_();
        } catch (RuntimeException e) {
            // Fall back to a square around the origin.
            MelvaDexMod.LOGGER.warn("No ground plan for {} ({}); using a {}-block square",
                    layout, e.toString(), fallbackRadius);
            // The fallback spans fallbackRadius each side in x and z, from 64 below to 128 above
            // origin; e.g. CITADEL gives 161 blocks across.
            return new BoundingBox(
                    origin.m_123341_() - fallbackRadius, origin.m_123342_() - 64, origin.m_123343_() - fallbackRadius,
                    origin.m_123341_() + fallbackRadius, origin.m_123342_() + 128, origin.m_123343_() + fallbackRadius);
        }
    }
}
