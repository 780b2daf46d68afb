/*
 * Registers spawn placement rules for ten entity types, and each registration replaces any rule
 * already set for that type. Seven types use the shared ground rule, which combines ON_GROUND
 * placement with the Monster class's spawn check. The bog lurker uses mire and the two flyers use
 * sky, and all ten use the same heightmap.
 */
package com.melvadex.event;

import com.melvadex.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the spawn placement rules of the mod's naturally spawning mobs. */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SpawnRules {

    private SpawnRules() {}

    @SubscribeEvent
    public static void register(SpawnPlacementRegisterEvent event) {
        ground(event, ModEntities.PETAL_WISP.get());
        ground(event, ModEntities.EMBER_WRAITH.get());
        ground(event, ModEntities.FROST_WEAVER.get());
        ground(event, ModEntities.VERMILION_SENTINEL.get());
        // Placement is left unrestricted so that water spots reach mire, which does its own fluid
        // and collision checks.
        event.register(ModEntities.BOG_LURKER.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SpawnRules::mire,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        ground(event, ModEntities.CHOIR_SKELETON.get());
        ground(event, ModEntities.ORDER_DUELIST.get());
        ground(event, ModEntities.ORDER_ASTRONOMER.get());
        // Flying mobs spawn in open air.
        event.register(ModEntities.ASTRAL_CONSTRUCT.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SpawnRules::sky,
                SpawnPlacementRegisterEvent.Operation.REPLACE);

        event.register(ModEntities.STAR_JELLY.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                SpawnRules::sky,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /**
     * The Monster bound means only monster types can take the ground rule, while sky accepts any
     * type.
     */
    private static <T extends Monster> void ground(SpawnPlacementRegisterEvent event, EntityType<T> type) {
        event.register(type, SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::m_219019_, SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /**
     * In water with air above it, or on a dry spot without collision that passes the usual monster
     * rules; never on peaceful.
     */
    private static boolean mire(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Peaceful refuses the spawn before any block is read.
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        // Water at the spot is decided by the block above alone: air there allows the spawn, and
        // neither collision nor the monster rule is checked.
        if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            return level.m_8055_(pos.m_7494_()).m_60795_();
        }
        // A dry spot needs an empty fluid state, an empty collision shape and a pass from the
        // Monster class's rule.
        return level.m_6425_(pos).m_76178_()
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && Monster.m_219019_(type, level, reason, pos, random);
    }

    /** In air above y 62, on any difficulty but peaceful. */
    private static boolean sky(EntityType<?> type, ServerLevelAccessor level,
                               MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Only air and height are checked, not light or ground; for example, y 63 passes and y 62
        // fails.
        return level.m_46791_() != Difficulty.PEACEFUL
                && level.m_8055_(pos).m_60795_()
                && pos.m_123342_() > 62;
    }
}
