/*
 * Declares the mod's worldgen registers, each a Forge DeferredRegister under the "melvadex"
 * namespace, and the entries queued on them: density-function and biome-source codecs, structure
 * types, one structure piece type, structure placement types, one placement modifier and the
 * feature types. Each entry is stored as a supplier that Forge runs later, during registry events,
 * so nothing here is built at class load. register(bus) hooks all seven registers to the event bus
 * and must run before those events fire; until then the RegistryObject fields have no value to
 * hand out.
 */
package com.melvadex.registry;

import com.melvadex.world.gen.AtlasBiomeSource;
import com.melvadex.world.gen.AtlasDensity;
import com.melvadex.world.gen.BossSitePlacement;
import com.melvadex.world.gen.OffPadsFilter;
import com.melvadex.world.gen.SpreadPlacement;
import com.melvadex.world.gen.feature.BoulderFeature;
import com.melvadex.world.gen.feature.CliffFacesFeature;
import com.melvadex.world.gen.feature.FallenLogFeature;
import com.melvadex.world.gen.feature.GladeTreeFeature;
import com.melvadex.world.gen.feature.GreatTreeFeature;
import com.melvadex.world.gen.feature.RoadFeature;
import com.melvadex.world.gen.feature.RuinScatterFeature;
import com.melvadex.world.gen.feature.StandingStoneFeature;
import com.melvadex.world.gen.feature.WaterToLavaFeature;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.AureliaStructure;
import com.melvadex.world.structure.ThresholdStructure;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The worldgen registries: terrain shaping, biomes, and the features/structures built atop them. */
public final class ModWorldgen {

    /**
     * Only static registers and entries live here, so the class is never instantiated.
     */
    private ModWorldgen() {}

    /**
     * This register stores codecs rather than instances, so world data picks the type by its
     * registered name, e.g. "melvadex:atlas", and the codec decodes the rest.
     */
    public static final DeferredRegister<Codec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES =
            DeferredRegister.create(Registries.f_256746_, "melvadex");

    public static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, "melvadex");

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "melvadex");

    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.f_256786_, "melvadex");

    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENT_MODIFIERS =
            DeferredRegister.create(Registries.f_256843_, "melvadex");

    /**
     * Static fields initialise in textual order, so PLACEMENT_MODIFIERS, declared just above,
     * already exists when this entry is queued on it. The outer lambda is the supplier Forge runs
     * at registration; the inner lambda is the PlacementModifierType itself, whose single method
     * returns the filter's codec.
     */
    public static final RegistryObject<PlacementModifierType<OffPadsFilter>> OFF_PADS =
            PLACEMENT_MODIFIERS.register("off_pads", () -> () -> OffPadsFilter.CODEC);

    public static final DeferredRegister<StructurePlacementType<?>> PLACEMENT_TYPES =
            DeferredRegister.create(Registries.f_256888_, "melvadex");

    // ── Feature types ────────────────────────────────────────────────────────
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.f_256833_, "melvadex");
    /**
     * Constructor references act as suppliers, so each feature object is created once, when Forge
     * fills the registry. The first three take NoneFeatureConfiguration; the rest name their own
     * Config type as the configuration.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> CLIFF_FACES =
            FEATURES.register("cliff_faces", CliffFacesFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> ROAD =
            FEATURES.register("road", RoadFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> WATER_TO_LAVA =
            FEATURES.register("water_to_lava", WaterToLavaFeature::new);
    public static final RegistryObject<Feature<GreatTreeFeature.Config>> GREAT_TREE =
            FEATURES.register("great_tree", GreatTreeFeature::new);
    public static final RegistryObject<Feature<GladeTreeFeature.Config>> GLADE_TREE =
            FEATURES.register("glade_tree", GladeTreeFeature::new);
    public static final RegistryObject<Feature<FallenLogFeature.Config>> FALLEN_LOG =
            FEATURES.register("fallen_log", FallenLogFeature::new);
    public static final RegistryObject<Feature<BoulderFeature.Config>> BOULDER =
            FEATURES.register("boulder", BoulderFeature::new);
    public static final RegistryObject<Feature<StandingStoneFeature.Config>> STANDING_STONE =
            FEATURES.register("standing_stone", StandingStoneFeature::new);
    public static final RegistryObject<Feature<RuinScatterFeature.Config>> RUIN_SCATTER =
            FEATURES.register("ruin_scatter", RuinScatterFeature::new);

    // ── Terrain shaping ──────────────────────────────────────────────────────
    public static final RegistryObject<Codec<? extends DensityFunction>> ATLAS_DENSITY =
            DENSITY_FUNCTION_TYPES.register("atlas", AtlasDensity.CODEC::f_216232_);

    // ── Biome sources ────────────────────────────────────────────────────────
    public static final RegistryObject<Codec<? extends BiomeSource>> ATLAS_BIOMES =
            BIOME_SOURCES.register("atlas", () -> AtlasBiomeSource.CODEC);

    // Worlds generated under the source's old registry name still load.
    public static final RegistryObject<Codec<? extends BiomeSource>> ATLAS_BIOMES_OLD_NAME =
            BIOME_SOURCES.register("aurelia", () -> AtlasBiomeSource.LEGACY_CODEC);

    // ── Structures, their piece, and the two placement types ─────────────────
    public static final RegistryObject<StructureType<AureliaStructure>> AURELIA_STRUCTURE =
            STRUCTURE_TYPES.register("aurelia", () -> () -> AureliaStructure.CODEC);
    /**
     * The registry name differs from the field name, so data files refer to this type as
     * "melvadex:frozen_threshold".
     */
    public static final RegistryObject<StructureType<ThresholdStructure>> THRESHOLD_STRUCTURE =
            STRUCTURE_TYPES.register("frozen_threshold", () -> () -> ThresholdStructure.CODEC);
    /**
     * The cast is needed because a bare constructor reference has no target type here; it binds
     * AureliaPiece::new to the piece-type variant whose loader takes only the saved tag.
     */
    public static final RegistryObject<StructurePieceType> AURELIA_PIECE =
            STRUCTURE_PIECES.register("aurelia_piece", () -> (StructurePieceType.ContextlessType) AureliaPiece::new);
    /**
     * The same two-level supplier as the placement modifier: Forge runs the outer lambda, and the
     * inner one is the placement type returning the codec.
     */
    public static final RegistryObject<StructurePlacementType<SpreadPlacement>> SPREAD_PLACEMENT =
            PLACEMENT_TYPES.register("spread", () -> () -> SpreadPlacement.CODEC);
    public static final RegistryObject<StructurePlacementType<BossSitePlacement>> BOSS_SITE_PLACEMENT =
            PLACEMENT_TYPES.register("boss_site", () -> () -> BossSitePlacement.CODEC);

    /**
     * Call this once while the mod is being set up, with the bus that carries registry events. A
     * register left out here never creates its entries, and calling get() on them fails.
     */
    public static void register(IEventBus bus) {
        DENSITY_FUNCTION_TYPES.register(bus);
        BIOME_SOURCES.register(bus);
        STRUCTURE_TYPES.register(bus);
        STRUCTURE_PIECES.register(bus);
        PLACEMENT_TYPES.register(bus);
        PLACEMENT_MODIFIERS.register(bus);
        FEATURES.register(bus);
    }
}
