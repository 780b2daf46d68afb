/*
 * Checks natural spawning in Aurelia, with the host's natural spawner chosen by a system property
 * set when the class loads. The first test records every Enemy joining Aurelia, stays by the hub
 * to see none come, then moves to far land where some must come. Each must appear in the /melvadex
 * spawns report, and none may join where SpawnControl.crowded already reports the cap full. It
 * also calls the star jelly's placement predicate directly. The second test spawns a construct and
 * an NPC from eggs, walks away and checks which one goes. Both return the player to the overworld
 * in finally.
 */
package com.melvadex.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.entity.astrarch.AstralConstructEntity;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.event.SpawnControl;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Job 32, through the host's natural spawner ({@code -Dhost.spawning=natural}): in Aurelia nothing spawns by
 * itself near the hub; on far land the biome's monsters come, never where the mod's cap is already full; flying
 * mobs are placed in open air above the sea; far from the player a construct despawns and an NPC stays.
 */
class AureliaSpawnTest {

    static {
        // The static initializer runs when the class loads, before any test calls TestHost.host(),
        // so the property is set before the host boots.
        System.setProperty("host.spawning", "natural");
    }

    @Test
    void quietZonesCapAndSkyPlacement() {
        ServerPlayer player = TestHost.host().player;
        String out = TestHost.run("tp 0 91 7 melvadex:aurelia", "/melvadex spawns");
        assertTrue(out.contains("A quiet place: nothing spawns by itself"), out);
        ServerLevel aurelia = player.m_284548_();
        List<Entity> joined = new ArrayList<>();
        List<Entity> pastCap = new ArrayList<>();
        // The crowded check runs at the moment each monster joins, so pastCap holds only monsters
        // placed where the cap was already full at that time.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityJoinLevelEvent.class, e -> {
            if (e.getLevel() == aurelia && e.getEntity() instanceof Enemy) {
                joined.add(e.getEntity());
                if (SpawnControl.crowded(aurelia, e.getEntity().m_20183_())) pastCap.add(e.getEntity());
            }
        });
        try {
            // 600 ticks by the hub at 0 91 7 must bring no monster at all.
            TestHost.run("tick 600");
            assertEquals(List.of(), joined);

            // 32000, 120, 32000 is far from the hub, and 1200 ticks give the spawner time to act
            // there.
            out = TestHost.run("tp 32000 120 32000", "/melvadex spawns", "tick 1200");
            assertTrue(out.contains("Not a quiet place."), out);
            assertFalse(joined.isEmpty());
            // Every monster that joined must have its registry id, followed by a space, in the
            // spawns report, so only the kinds listed for the biome came.
            for (Entity e : joined) {
                assertTrue(out.contains(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + " "), e + "\n" + out);
            }
            assertEquals(List.of(), pastCap);

            // star jellies: open air above y 62 only
            BlockPos far = player.m_20183_();
            // A fixed seed of 32 gives the predicate the same random values on every run.
            RandomSource random = RandomSource.m_216335_(32L);
            // The casts bring the registered predicate and the entity type to Entity so the two
            // fit the same predicate call.
            @SuppressWarnings("unchecked")
            SpawnPlacements.SpawnPredicate<Entity> sky = (SpawnPlacements.SpawnPredicate<Entity>)
                    ModLoader.spawnPlacements().get(ModEntities.STAR_JELLY.get()).predicate();
            @SuppressWarnings("unchecked")
            var jelly = (net.minecraft.world.entity.EntityType<Entity>) (Object) ModEntities.STAR_JELLY.get();
            // Twenty blocks above the player, near y 140, must pass, while the same column at y
            // 40, below 62, must fail.
            assertTrue(sky.m_217080_(jelly, aurelia, MobSpawnType.NATURAL, far.m_6630_(20), random));
            assertFalse(sky.m_217080_(jelly, aurelia, MobSpawnType.NATURAL, new BlockPos(far.m_123341_(), 40,
                    far.m_123343_()), random));
        } finally {
            TestHost.run("tp 0 64 0 minecraft:overworld");
        }
    }

    @Test
    void farFromThePlayerAConstructDespawnsAndAnNpcStays() {
        ServerPlayer player = TestHost.host().player;
        TestHost.run("tp 32000 120 32000 melvadex:aurelia");
        BlockPos at = player.m_20183_();
        ServerLevel aurelia = player.m_284548_();
        try {
            // Each egg is used on the block under the player, the construct 3 blocks east and the
            // wayfarer 3 blocks south, so both land inside the 8-block box searched below.
            TestHost.run("hold melvadex:astral_construct_spawn_egg", "use " + (at.m_123341_() + 3) + " "
                    + (at.m_123342_() - 1) + " " + at.m_123343_(), "hold melvadex:wayfarer_spawn_egg",
                    "use " + at.m_123341_() + " " + (at.m_123342_() - 1) + " " + (at.m_123343_() + 3));
            AABB near = new AABB(at).m_82400_(8);
            Entity construct = aurelia.m_45976_(AstralConstructEntity.class, near).get(0);
            Entity npc = aurelia.m_45976_(NpcEntity.class, near).get(0);
            // Moving 150 blocks east and waiting 20 ticks must flag the construct as removed while
            // the NPC stays.
            TestHost.run("tp " + (at.m_123341_() + 150) + " 120 " + at.m_123343_(), "tick 20");
            assertTrue(construct.m_213877_());
            assertFalse(npc.m_213877_());
        } finally {
            TestHost.run("tp 0 64 0 minecraft:overworld");
        }
    }
}
