// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: only what MelvaDex calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A level of the server: one per dimension, ticked by MinecraftServer.tickServer. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private StructureManager structureManager;
    private StructureTemplateManager templates;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** getSeed: the server's world seed. */
    @Override
    public long m_7328_() {
        return server.seed();
    }

    /** getBiome: from the level's generator (plains, or the first biome loaded, when it has none). */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        ChunkGenerator generator = chunkSource.m_8481_();
        if (generator != null) {
            return generator.m_62218_().m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2,
                    chunkSource.m_214994_().m_224579_());
        }
        Holder<Biome> biome = defaultBiome();
        if (biome == null) {
            throw new IllegalStateException("no biomes are loaded");
        }
        return biome;
    }

    /** minecraft:plains, else the first biome of the registry, else null. */
    Holder<Biome> defaultBiome() {
        Registry<Biome> biomes = m_9598_().m_175515_(Registries.f_256952_);
        Optional<Holder.Reference<Biome>> plains = biomes.m_203636_(
                ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "plains")));
        if (plains.isPresent()) {
            return plains.get();
        }
        for (Biome b : biomes) {
            return biomes.m_263177_(b);
        }
        return null;
    }

    /** structureManager: this level's structure starts. */
    public StructureManager m_215010_() {
        if (structureManager == null) {
            structureManager = new StructureManager(this);
        }
        return structureManager;
    }

    /** getStructureManager: the structure template manager. */
    public StructureTemplateManager m_215082_() {
        if (templates == null) {
            templates = new StructureTemplateManager();
        }
        return templates;
    }

    /** getSharedSpawnPos: the top of the column at 0, 0. */
    public BlockPos m_220360_() {
        return m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, BlockPos.f_121853_);
    }

    /** getAllEntities. */
    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    /** The chunk is made the first time one of its blocks is read or written, or it is asked for. */
    @Override
    protected void chunkNeeded(int chunkX, int chunkZ) {
        chunkSource.need(chunkX, chunkZ);
    }

    /** getChunkSource. */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getDataStorage: this level's saved data. */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** setDayTime. */
    public void m_8615_(long time) {
        storeDayTime(time);
    }

    /** players: the server players in this level. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof ServerPlayer p && !p.m_213877_()) {
                out.add(p);
            }
        }
        return out;
    }

    /** getEntity(uuid), or null. */
    public Entity m_8791_(UUID uuid) {
        for (Entity e : allEntities()) {
            if (!e.m_213877_() && e.m_20148_().equals(uuid)) {
                return e;
            }
        }
        return null;
    }

    /** sendParticles: nothing is drawn; the count the game would report (players it was sent to). */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx,
                                                   double dy, double dz, double speed) {
        return m_6907_().size();
    }

}
