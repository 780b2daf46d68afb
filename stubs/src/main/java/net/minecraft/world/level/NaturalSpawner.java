// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.NaturalSpawner: the host runs it (MelvaDex does not).
package net.minecraft.world.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;

/**
 * The game's natural spawning of monsters and its despawning, only under the host setting {@value #SETTING}
 * (off by default). Each tick, for each level: every mob's checkDespawn; then, when it has players, one try in
 * each loaded chunk within 8 chunks of a player while the monsters there are under the game's cap (70 for 289
 * chunks). A try takes a random spot on the surface and a type by weight from the biome's MONSTER spawners; each
 * member of a pack of its min to max, spread round the spot and 24 blocks or more from players, passes the type's
 * placement rule (a SpawnPlacementCheck result other than DEFAULT decides instead), is made, passes
 * PositionCheck (on DEFAULT its checkSpawnRules and checkSpawnObstruction decide), is readied by finalizeSpawn
 * with NATURAL and added.
 */
public final class NaturalSpawner {
    /** The host setting that turns natural spawning and despawning on: {@code -Dhost.spawning=natural}. */
    public static final String SETTING = "host.spawning";
    private static final boolean NATURAL = "natural".equals(System.getProperty(SETTING));
    private static final int RANGE_CHUNKS = 8;
    private static final int MONSTER_CAP = 70;
    private static final int CAP_CHUNKS = 289;

    private NaturalSpawner() {
    }

    /** One tick of {@code level}, before its entities tick; nothing without the setting. */
    public static void tick(ServerLevel level, List<ServerPlayer> players) {
        if (!NATURAL) {
            return;
        }
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (ServerPlayer p : players) {
            ChunkPos at = new ChunkPos(p.m_20183_());
            for (int dx = -RANGE_CHUNKS; dx <= RANGE_CHUNKS; dx++) {
                for (int dz = -RANGE_CHUNKS; dz <= RANGE_CHUNKS; dz++) {
                    if (level.m_7726_().m_5563_(at.f_45578_ + dx, at.f_45579_ + dz)) {
                        chunks.add(new ChunkPos(at.f_45578_ + dx, at.f_45579_ + dz));
                    }
                }
            }
        }
        int room = MONSTER_CAP * chunks.size() / CAP_CHUNKS;
        // One pass: each mob's checkDespawn, then the monsters that stay in those chunks count against the cap.
        for (Entity e : level.allEntities()) {
            if (e instanceof Mob mob && !mob.m_213877_()) {
                mob.m_6043_();
            }
            if (!e.m_213877_() && e.m_6095_().m_20674_() == MobCategory.MONSTER
                    && chunks.contains(new ChunkPos(e.m_20183_()))) {
                room--;
            }
        }
        RandomSource random = level.f_46441_;
        for (ChunkPos chunk : chunks) {
            if (room <= 0) {
                return;
            }
            room -= spawnPack(level, chunk.m_45604_() + random.m_188503_(16), chunk.m_45605_() + random.m_188503_(16),
                    random, room);
        }
    }

    /** One try at x, z: how many mobs it added (at most {@code room}). */
    private static int spawnPack(ServerLevel level, int x, int z, RandomSource random, int room) {
        BlockPos spot = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z));
        MobSpawnSettings.SpawnerData data = pick(level.m_7726_().m_8481_().m_223133_(level.m_204166_(spot),
                level.m_215010_(), MobCategory.MONSTER, spot).m_146338_(), random);
        if (data == null) {
            return 0;
        }
        int size = data.f_48405_ + random.m_188503_(data.f_48406_ - data.f_48405_ + 1);
        SpawnGroupData group = null;
        int added = 0;
        for (int i = 0; i < size && added < room; i++) {
            int mx = x + random.m_188503_(6) - random.m_188503_(6), mz = z + random.m_188503_(6) - random.m_188503_(6);
            if (!level.m_7726_().m_5563_(mx >> 4, mz >> 4)) {
                continue;
            }
            BlockPos pos = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(mx, 0, mz));
            if (level.m_45914_(mx + 0.5, pos.m_123342_(), mz + 0.5, 24.0) || !placementAllows(level, data.f_48404_, pos,
                    random) || !(data.f_48404_.m_20615_(level) instanceof Mob mob)) {
                continue;
            }
            mob.m_7678_(mx + 0.5, pos.m_123342_(), mz + 0.5, random.m_188501_() * 360.0F, 0.0F);
            MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(check);
            if (check.getResult() == Event.Result.DEFAULT
                    ? mob.m_5545_(level, MobSpawnType.NATURAL) && mob.m_6914_(level)
                    : check.getResult() == Event.Result.ALLOW) {
                group = mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, group, null);
                added += level.m_7967_(mob) ? 1 : 0;
            }
        }
        return added;
    }

    /** The type's registered placement rule (none: yes), unless SpawnPlacementCheck's result decides. */
    @SuppressWarnings("unchecked")
    private static boolean placementAllows(ServerLevel level, EntityType<?> type, BlockPos pos, RandomSource random) {
        SpawnPlacementRegisterEvent.Placement<?> placement = ModLoader.spawnPlacements().get(type);
        boolean rule = placement == null || ((SpawnPlacements.SpawnPredicate<Entity>) placement.predicate())
                .m_217080_((EntityType<Entity>) type, level, MobSpawnType.NATURAL, pos, random);
        MobSpawnEvent.SpawnPlacementCheck check = new MobSpawnEvent.SpawnPlacementCheck(type, level,
                MobSpawnType.NATURAL, pos, random, rule);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult() == Event.Result.DEFAULT ? rule : check.getResult() == Event.Result.ALLOW;
    }

    /** A spawner by weight, or null when there is none. */
    @Nullable
    private static MobSpawnSettings.SpawnerData pick(List<MobSpawnSettings.SpawnerData> spawners,
                                                     RandomSource random) {
        int total = spawners.stream().mapToInt(d -> d.m_142631_().m_146281_()).sum();
        int r = total > 0 ? random.m_188503_(total) : 0;
        for (MobSpawnSettings.SpawnerData d : spawners) {
            r -= d.m_142631_().m_146281_();
            if (r < 0) {
                return d;
            }
        }
        return null;
    }
}
