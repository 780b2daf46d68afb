package com.melvadex.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;

/**
 * Job 32: in Aurelia nothing spawns by itself near the hub; elsewhere natural monster spawns are thinned by
 * chance and stop once enough monsters are near; flying mobs are placed in open air above the sea.
 */
class AureliaSpawnTest {

    @Test
    void quietZonesThinningCapAndSkyPlacement() {
        ServerPlayer player = TestHost.host().player;
        String out = TestHost.run("tp 0 100 0 melvadex:aurelia", "/melvadex spawns");
        assertTrue(out.contains("A quiet place: nothing spawns by itself"), out);
        ServerLevel aurelia = player.m_284548_();
        BlockPos hub = player.m_20183_();
        out = TestHost.run("tp 32000 120 32000", "/melvadex spawns");
        assertTrue(out.contains("Not a quiet place."), out);
        BlockPos far = player.m_20183_();
        List<Entity> made = new ArrayList<>();
        try {
            RandomSource random = RandomSource.m_216335_(32L);
            int allowedAtHub = 0;
            int allowedFar = 0;
            for (int i = 0; i < 60; i++) {
                allowedAtHub += denied(aurelia, hub, random) ? 0 : 1;
                allowedFar += denied(aurelia, far, random) ? 0 : 1;
            }
            assertEquals(0, allowedAtHub);
            assertTrue(allowedFar > 0 && allowedFar < 60, "allowed " + allowedFar);

            // two living monsters near: the cap is reached and every roll is refused
            for (int i = 0; i < 2; i++) {
                Entity lurker = ModEntities.BOG_LURKER.get().m_20615_(aurelia);
                lurker.m_6034_(far.m_123341_() + 3 + i, far.m_123342_(), far.m_123343_());
                aurelia.m_7967_(lurker);
                made.add(lurker);
            }
            for (int i = 0; i < 30; i++) assertTrue(denied(aurelia, far, random));

            // by day as by night: the mod's monsters skip the light check where they have room
            net.minecraft.world.entity.Mob wisp = ModEntities.PETAL_WISP.get().m_20615_(aurelia);
            wisp.m_6034_(far.m_123341_() + 0.5, far.m_123342_() + 10, far.m_123343_() + 0.5);
            MobSpawnEvent.PositionCheck position = new MobSpawnEvent.PositionCheck(wisp, aurelia, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(position);
            assertEquals(Event.Result.ALLOW, position.getResult());

            // star jellies: open air above y 62 only
            @SuppressWarnings("unchecked")
            SpawnPlacements.SpawnPredicate<Entity> sky = (SpawnPlacements.SpawnPredicate<Entity>)
                    ModLoader.spawnPlacements().get(ModEntities.STAR_JELLY.get()).predicate();
            @SuppressWarnings("unchecked")
            var jelly = (net.minecraft.world.entity.EntityType<Entity>) (Object) ModEntities.STAR_JELLY.get();
            assertTrue(sky.m_217080_(jelly, aurelia, MobSpawnType.NATURAL, far.m_6630_(20), random));
            assertFalse(sky.m_217080_(jelly, aurelia, MobSpawnType.NATURAL, new BlockPos(far.m_123341_(), 40,
                    far.m_123343_()), random));
        } finally {
            made.forEach(Entity::m_146870_);
            TestHost.run("tp 0 64 0 minecraft:overworld");
        }
    }

    /** The check the natural spawner posts before placing a monster there. */
    private static boolean denied(ServerLevel level, BlockPos pos, RandomSource random) {
        MobSpawnEvent.SpawnPlacementCheck check = new MobSpawnEvent.SpawnPlacementCheck(
                ModEntities.BOG_LURKER.get(), level, MobSpawnType.NATURAL, pos, random, true);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult() == Event.Result.DENY;
    }
}
