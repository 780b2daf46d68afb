// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: only what MelvaDex calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A dimension: an in-memory map of block states over flat ground (bedrock at y=-64, stone to y=59, dirt to
 * y=62, grass at y=63 in every column, or the layers of a flat generator; only changes are stored), block
 * entities and their tickers, scheduled block ticks and entities. A client level may share a server level's store (shareWith).
 */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD. */
    public static final ResourceKey<Level> f_46428_ = key("overworld");

    static final int MIN_Y = -64;
    static final int MAX_Y = 320;
    static final int GROUND_TOP = 63;

    /** isClientSide. */
    public final boolean f_46443_;
    /** random. */
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private Store store = new Store(this);
    private boolean shared;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.f_46441_ = RandomSource.m_216327_();
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    /** The blocks, block entities, ticks and entities; shared between a server level and its client view. */
    private static final class Store {
        final Level owner;
        final Map<Long, BlockState> blocks = new HashMap<>();
        /** The untouched ground's layers, bottom up from MIN_Y, where the level's generator is flat; else null. */
        BlockState[] ground;
        final Map<Long, Integer> columnTop = new HashMap<>();
        final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
        final Map<Long, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
        final List<ScheduledTick> scheduled = new ArrayList<>();
        final Set<Long> randomTicking = new HashSet<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        long gameTime;
        long dayTime;

        Store(Level owner) {
            this.owner = owner;
        }

        /** The entity is in this store's level and not removed. */
        boolean live(Entity e) {
            return !e.m_213877_() && (e.m_9236_() == null || e.m_9236_() == owner);
        }

        List<Entity> liveEntities() {
            List<Entity> out = new ArrayList<>();
            for (Entity e : entities.values()) {
                if (live(e)) {
                    out.add(e);
                }
            }
            return out;
        }
    }

    private record ScheduledTick(long pos, Block block, long due) {
    }

    /** Reads and writes {@code other}'s blocks, block entities and entities from now on. */
    protected void shareWith(Level other) {
        this.store = other.store;
        this.shared = true;
    }

    // ---- identity -------------------------------------------------------------------------------------

    /** dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getServer: the running server (null on a client without one). */
    public MinecraftServer m_7654_() {
        return MinecraftServer.current();
    }

    /** The readable name of m_7654_. */
    public MinecraftServer getServer() {
        return m_7654_();
    }

    /** registryAccess. */
    public RegistryAccess m_9598_() {
        return RegistryAccess.load(Level.class.getClassLoader());
    }

    /** damageSources. */
    public DamageSources m_269111_() {
        if (damageSources == null) {
            damageSources = new DamageSources(m_9598_());
        }
        return damageSources;
    }

    @Override
    public Difficulty m_46791_() {
        MinecraftServer server = m_7654_();
        return server == null ? Difficulty.NORMAL : server.difficulty();
    }

    // ---- time -----------------------------------------------------------------------------------------

    @Override
    public long m_46467_() {
        return store.gameTime;
    }

    /** getDayTime. */
    public long m_46468_() {
        return store.dayTime;
    }

    /** Sets the day time (ServerLevel.setDayTime). */
    protected void storeDayTime(long time) {
        store.dayTime = time;
    }

    /** isDay: the sun is up (day time 0..12999 of each day). */
    public boolean m_46461_() {
        // Times 23000..23999 also count as day, and only the clock decides. Minecraft instead asks
        // whether the sky darkening is below 4, which rain also raises, and it is never day where
        // time is fixed.
        long t = Math.floorMod(store.dayTime, 24000L);
        return t < 13000L || t >= 23000L;
    }

    /** isRaining: no weather here. */
    public boolean m_46471_() {
        return false;
    }

    /** isThundering: no weather here. */
    public boolean m_46470_() {
        return false;
    }

    // ---- heights --------------------------------------------------------------------------------------

    @Override
    public int m_141937_() {
        return MIN_Y;
    }

    @Override
    public int m_151558_() {
        return MAX_Y;
    }

    /** isOutsideBuildHeight. */
    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y;
    }

    /** getSeaLevel. */
    public int m_5736_() {
        return 63;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        Integer top = store.columnTop.get(column(x, z));
        int groundTop = store.ground != null ? MIN_Y + store.ground.length - 1 : GROUND_TOP;
        int start = Math.max(groundTop, top == null ? groundTop : top);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.min(start, MAX_Y - 1); y >= MIN_Y; y--) {
            if (type.m_64299_().test(m_8055_(p.m_122178_(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    @Override
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    // ---- blocks ---------------------------------------------------------------------------------------

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** (Host) lays the untouched ground as those layers, bottom up from the floor (a flat generator's). */
    public void setGround(BlockState[] layers) {
        store.ground = layers;
    }

    /** The state of the untouched flat ground at height y: the flat generator's layers, else the host's plains. */
    private BlockState ground(int y) {
        if (store.ground != null) {
            int i = y - MIN_Y;
            return i >= 0 && i < store.ground.length ? store.ground[i] : Blocks.f_50016_.m_49966_();
        }
        if (y == MIN_Y) {
            return Blocks.f_50752_.m_49966_();
        }
        if (y < MIN_Y || y > GROUND_TOP) {
            return Blocks.f_50016_.m_49966_();
        }
        if (y < 60) {
            return Blocks.f_50069_.m_49966_();
        }
        if (y < GROUND_TOP) {
            return Blocks.f_50493_.m_49966_();
        }
        return Blocks.f_50440_.m_49966_();
    }

    /**
     * (Host) called before a block of the chunk at (chunkX, chunkZ) is read or written and when the chunk is
     * asked for: a server level makes the chunk then, the first time (see ServerLevel); a client level does not.
     */
    protected void chunkNeeded(int chunkX, int chunkZ) {
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        chunkNeeded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState s = store.blocks.get(pos.m_121878_());
        return s != null ? s : ground(pos.m_123342_());
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** isLoaded: every place inside the build height is loaded. */
    @Override
    public boolean m_46805_(BlockPos pos) {
        return !m_151570_(pos);
    }

    /** getChunk(x, z): a view of that column of chunks, made first if it is not yet. */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        chunkNeeded(chunkX, chunkZ);
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** getChunkAt(pos). */
    public LevelChunk m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** setBlockAndUpdate: setBlock with flags 3. */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Sets a block: onRemove of the old block, the block entity, onPlace, neighborChanged around it (flag 1)
     * and updateShape of the six neighbours (unless flag 16), which may change them in turn, at most
     * {@code recursionLeft} deep, as in the game.
     */
    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) {
            return false;
        }
        BlockPos at = pos.m_7949_();
        long key = at.m_121878_();
        BlockState old = m_8055_(at); // the chunk is made first, if it is not yet
        if (old == state) {
            return false;
        }
        store.blocks.put(key, state);
        long col = column(at.m_123341_(), at.m_123343_());
        if (!state.m_60795_()) {
            store.columnTop.merge(col, at.m_123342_(), Math::max);
        }
        if (state.m_60823_()) {
            store.randomTicking.add(key);
        } else {
            store.randomTicking.remove(key);
        }
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) {
            old.m_60734_().m_6810_(old, this, at, state, moving);
        }
        BlockEntity existing = store.blockEntities.get(key);
        if (state.m_60734_() instanceof EntityBlock eb) {
            if (existing == null || old.m_60734_() != state.m_60734_() || existing.m_58901_()) {
                if (existing != null) {
                    removeBlockEntityAt(key);
                }
                BlockEntity be = eb.m_142194_(at, state);
                if (be != null) {
                    addBlockEntity(be);
                }
            } else {
                existing.m_155250_(state);
                refreshTicker(key, existing);
            }
        } else if (existing != null) {
            removeBlockEntityAt(key);
        }
        if (!f_46443_) {
            state.m_60734_().m_6807_(state, this, at, old, moving);
        }
        if ((flags & 1) != 0) {
            updateNeighbours(at, state.m_60734_());
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = at.m_121945_(d);
                BlockState ns = m_8055_(n);
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), state, this, n, at);
                if (updated != ns) {
                    // Here a neighbour whose new shape is air is simply replaced. Minecraft
                    // destroys it instead, with its drops.
                    setBlock(n, updated, flags & ~33, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    /** Calls neighborChanged on the six neighbours of {@code pos}. */
    public void updateNeighbours(BlockPos pos, Block from) {
        if (f_46443_) {
            return;
        }
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = m_8055_(n);
            ns.m_60734_().m_6861_(ns, this, n, from, pos, false);
        }
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0));
    }

    /**
     * getChunk(x, z, status): the chunk made to FULL when that is asked for; at an earlier status only a view
     * (its structure starts are made when asked for, its blocks when read).
     */
    public net.minecraft.world.level.chunk.ChunkAccess m_46819_(int chunkX, int chunkZ,
                                                               net.minecraft.world.level.chunk.ChunkStatus status) {
        return status == net.minecraft.world.level.chunk.ChunkStatus.f_62326_ ? m_6325_(chunkX, chunkZ)
                : new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** getChunk(x, z, status, nonnull): as m_46819_. */
    public net.minecraft.world.level.chunk.ChunkAccess m_6522_(int chunkX, int chunkZ,
                                                              net.minecraft.world.level.chunk.ChunkStatus status,
                                                              boolean nonnull) {
        return m_46819_(chunkX, chunkZ, status);
    }

    @Override
    public boolean m_45772_(AABB box) {
        // Only the cells the box reaches are tested, so a shape taller than its block, such as a
        // fence just below the box, is missed. Minecraft scans one block further on each side.
        int x1 = Mth.m_14107_(box.f_82288_);
        int y1 = Mth.m_14107_(box.f_82289_);
        int z1 = Mth.m_14107_(box.f_82290_);
        int x2 = Mth.m_14107_(box.f_82291_);
        int y2 = Mth.m_14107_(box.f_82292_);
        int z2 = Mth.m_14107_(box.f_82293_);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    BlockState s = m_8055_(p.m_122178_(x, y, z));
                    if (s.m_60795_()) {
                        continue;
                    }
                    for (AABB local : s.m_60812_(this, p).m_83299_()) {
                        AABB world = new AABB(local.f_82288_ + x, local.f_82289_ + y, local.f_82290_ + z,
                                local.f_82291_ + x, local.f_82292_ + y, local.f_82293_ + z);
                        if (intersects(world, box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean m_45756_(Entity entity, AABB box) {
        // Only blocks count here. Minecraft also counts the world border and entities that others
        // collide with, such as boats.
        return m_45772_(box);
    }

    @Override
    public boolean m_45784_(Entity entity) {
        // This is always true. Minecraft gives false when a blocking entity overlaps the entity's
        // box.
        return true;
    }

    /** getGameRules: the server's. */
    public GameRules m_46469_() {
        MinecraftServer server = m_7654_();
        return server == null ? new GameRules() : server.m_129900_();
    }

    /** getCurrentDifficultyAt. */
    public net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos) {
        // Inhabited time is always 0 and moon brightness always 1. Minecraft reads the chunk's
        // inhabited time and the moon phase when the chunk is loaded.
        return new net.minecraft.world.DifficultyInstance(m_46791_(), store.dayTime, 0L, 1.0F);
    }

    /** sendBlockUpdated: tells clients of a change; the client level reads the same store, so nothing to do. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    /** getBlockTicks: the scheduled block ticks. */
    public net.minecraft.world.ticks.LevelTickAccess<Block> m_183326_() {
        return (pos, block) -> {
            long key = pos.m_121878_();
            for (ScheduledTick t : store.scheduled) {
                if (t.pos() == key && t.block() == block) {
                    return true;
                }
            }
            return false;
        };
    }

    /** holderLookup(registry): the registry's holders. */
    public <T> net.minecraft.core.HolderGetter<T> m_246945_(
            ResourceKey<? extends net.minecraft.core.Registry<? extends T>> registry) {
        return m_9598_().<T>m_175515_(registry).m_255303_();
    }

    /** hasNearbyAlivePlayer. */
    public boolean m_45914_(double x, double y, double z, double distance) {
        for (Player p : m_6907_()) {
            // Spectators count here, and a negative distance is squared rather than meaning any.
            // In Minecraft spectators are skipped and a negative distance means any.
            if (p.m_6084_() && p.m_20275_(x, y, z) < distance * distance) {
                return true;
            }
        }
        return false;
    }

    /** getNearestPlayer(x, y, z, distance, creativeToo): skips creative and spectator players unless asked. */
    public Player m_45924_(double x, double y, double z, double distance, boolean creativeToo) {
        // Here creativeToo true admits every player, spectators too, and false skips creative and
        // spectator players. In Minecraft true skips creative and spectator players, and false
        // skips only spectators.
        return m_5788_(x, y, z, distance, e -> creativeToo || !(e instanceof Player p && (p.m_7500_() || p.m_5833_())));
    }

    // ---- block entities -------------------------------------------------------------------------------

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        chunkNeeded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockEntity be = store.blockEntities.get(pos.m_121878_());
        return be == null || be.m_58901_() ? null : be;
    }

    /** removeBlockEntity. */
    public void m_46747_(BlockPos pos) {
        removeBlockEntityAt(pos.m_121878_());
    }

    private void addBlockEntity(BlockEntity be) {
        long key = be.m_58899_().m_121878_();
        be.setLevelInternal(this);
        be.m_6339_();
        store.blockEntities.put(key, be);
        refreshTicker(key, be);
        be.onLoad();
    }

    @SuppressWarnings("unchecked")
    private void refreshTicker(long key, BlockEntity be) {
        BlockState state = be.m_58900_();
        BlockEntityTicker<BlockEntity> ticker = null;
        if (state.m_60734_() instanceof EntityBlock eb) {
            ticker = eb.m_142354_(this, state,
                    (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.m_58903_());
        }
        if (ticker == null) {
            store.tickers.remove(key);
        } else {
            store.tickers.put(key, ticker);
        }
    }

    private void removeBlockEntityAt(long key) {
        BlockEntity be = store.blockEntities.remove(key);
        store.tickers.remove(key);
        if (be != null) {
            be.m_7651_();
        }
    }

    /** The block entities in this level (a snapshot). */
    public Collection<BlockEntity> allBlockEntities() {
        return new ArrayList<>(store.blockEntities.values());
    }

    // ---- ticks ----------------------------------------------------------------------------------------

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        // A second tick for the same block at the same place is added as well. Minecraft ignores
        // it while one is pending.
        store.scheduled.add(new ScheduledTick(pos.m_121878_(), block, store.gameTime + Math.max(0, delay)));
    }

    /**
     * Advances one tick: game and day time, block ticks, block entity tickers, entities. A level that views
     * another's store (a client level) does nothing: the owner ticks the shared world.
     */
    public void tickLevel() {
        if (shared) {
            return;
        }
        store.gameTime++;
        MinecraftServer server = m_7654_();
        if (server == null || server.m_129900_().m_46207_(GameRules.f_46140_)) {
            store.dayTime++;
        }
        if (!f_46443_) {
            runScheduledTicks();
            runRandomTicks();
        }
        for (Map.Entry<Long, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(store.tickers.entrySet())) {
            BlockEntity be = store.blockEntities.get(e.getKey());
            if (be == null || be.m_58901_() || store.tickers.get(e.getKey()) != e.getValue()) {
                continue;
            }
            e.getValue().m_155252_(this, be.m_58899_(), be.m_58900_(), be);
        }
        for (Entity entity : allEntities()) {
            if (!store.live(entity)) {
                continue;
            }
            entity.m_8119_();
            if (!entity.m_213877_() && !f_46443_) {
                touchBlocks(entity);
            }
        }
        store.entities.values().removeIf(e -> !store.live(e));
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = store.scheduled.iterator(); it.hasNext();) {
            ScheduledTick t = it.next();
            if (t.due() <= store.gameTime) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            BlockPos pos = BlockPos.m_122022_(t.pos());
            BlockState state = m_8055_(pos);
            if (state.m_60713_(t.block()) && this instanceof net.minecraft.server.level.ServerLevel sl) {
                state.m_60734_().m_213897_(state, sl, pos, f_46441_);
            }
        }
    }

    /** Each randomly ticking block gets a random tick with chance 3/4096 per game tick, as in the game. */
    private void runRandomTicks() {
        if (store.randomTicking.isEmpty() || !(this instanceof net.minecraft.server.level.ServerLevel sl)) {
            return;
        }
        for (Long key : new ArrayList<>(store.randomTicking)) {
            // The chance is fixed at 3 in 4096 per block. Minecraft picks randomTickSpeed spots
            // per 16x16x16 section, default 3, so that game rule changes the rate there.
            if (f_46441_.m_188503_(4096) < 3) {
                BlockPos pos = BlockPos.m_122022_(key);
                BlockState state = m_8055_(pos);
                if (state.m_60823_()) {
                    state.m_60734_().m_213898_(state, sl, pos, f_46441_);
                }
            }
        }
    }

    /** Calls entityInside for the blocks the entity's box overlaps, and stepOn for the block under it. */
    private void touchBlocks(Entity entity) {
        AABB box = entity.m_20191_();
        int x1 = Mth.m_14107_(box.f_82288_ + 1.0E-7);
        int y1 = Mth.m_14107_(box.f_82289_ + 1.0E-7);
        int z1 = Mth.m_14107_(box.f_82290_ + 1.0E-7);
        int x2 = Mth.m_14107_(box.f_82291_ - 1.0E-7);
        int y2 = Mth.m_14107_(box.f_82292_ - 1.0E-7);
        int z2 = Mth.m_14107_(box.f_82293_ - 1.0E-7);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    p.m_122178_(x, y, z);
                    if (!store.blocks.containsKey(p.m_121878_())) {
                        continue; // untouched ground: plain blocks that do nothing to entities
                    }
                    BlockState s = m_8055_(p);
                    if (!s.m_60795_()) {
                        s.m_60734_().m_7892_(s, this, p.m_7949_(), entity);
                    }
                }
            }
        }
        if (entity.m_20096_()) {
            BlockPos below = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - 0.2, entity.m_20189_());
            BlockState s = m_8055_(below);
            if (store.blocks.containsKey(below.m_121878_())) {
                s.m_60734_().m_141947_(this, below, s, entity);
            }
        }
    }

    // ---- ray clip -------------------------------------------------------------------------------------

    @Override
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        if (from.equals(to)) {
            return miss(from, to);
        }
        double x = from.f_82479_;
        double y = from.f_82480_;
        double z = from.f_82481_;
        double dx = to.f_82479_ - x;
        double dy = to.f_82480_ - y;
        double dz = to.f_82481_ - z;
        int bx = Mth.m_14107_(x);
        int by = Mth.m_14107_(y);
        int bz = Mth.m_14107_(z);
        int ex = Mth.m_14107_(to.f_82479_);
        int ey = Mth.m_14107_(to.f_82480_);
        int ez = Mth.m_14107_(to.f_82481_);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int sy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx;
        double tdy = sy == 0 ? Double.MAX_VALUE : sy / dy;
        double tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1.0 - (x - Math.floor(x)) : x - Math.floor(x));
        double ty = tdy * (sy > 0 ? 1.0 - (y - Math.floor(y)) : y - Math.floor(y));
        double tz = tdz * (sz > 0 ? 1.0 - (z - Math.floor(z)) : z - Math.floor(z));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int steps = 0; steps < 4096; steps++) {
            p.m_122178_(bx, by, bz);
            BlockHitResult hit = clipAt(context, p.m_7949_(), from, to);
            if (hit != null) {
                return hit;
            }
            if (bx == ex && by == ey && bz == ez) {
                break;
            }
            if (tx > 1.0 && ty > 1.0 && tz > 1.0) {
                break;
            }
            if (tx < ty) {
                if (tx < tz) {
                    bx += sx;
                    tx += tdx;
                } else {
                    bz += sz;
                    tz += tdz;
                }
            } else if (ty < tz) {
                by += sy;
                ty += tdy;
            } else {
                bz += sz;
                tz += tdz;
            }
        }
        return miss(from, to);
    }

    private BlockHitResult clipAt(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        VoxelShape shape = context.m_45694_(state, this, pos);
        BlockHitResult hit = shape.m_83281_() ? null : shape.m_83220_(from, to, pos);
        FluidState fluid = state.m_60819_();
        if (context.stopsAt(fluid)) {
            // Any fluid the context stops at is hit as a full cube. Minecraft uses the fluid's own
            // shape, which is lower for shallow fluid.
            BlockHitResult fh = net.minecraft.world.phys.shapes.Shapes.m_83144_().m_83220_(from, to, pos);
            if (fh != null && (hit == null || distSq(from, fh.m_82450_()) < distSq(from, hit.m_82450_()))) {
                hit = fh;
            }
        }
        return hit;
    }

    private static double distSq(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dy = a.f_82480_ - b.f_82480_;
        double dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** A miss at the ray's end, facing back along the ray. */
    private static BlockHitResult miss(Vec3 from, Vec3 to) {
        double x = from.f_82479_ - to.f_82479_;
        double y = from.f_82480_ - to.f_82480_;
        double z = from.f_82481_ - to.f_82481_;
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        Direction face = ay >= ax && ay >= az ? (y >= 0 ? Direction.UP : Direction.DOWN)
                : ax >= az ? (x >= 0 ? Direction.EAST : Direction.WEST) : (z >= 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    // ---- entities -------------------------------------------------------------------------------------

    /** addFreshEntity: adds the entity unless an EntityJoinLevelEvent listener cancels. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevelInternal(this);
        // An entity with the same id replaces the earlier one. Minecraft refuses an entity whose
        // UUID is already in the level.
        store.entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Takes an entity out of this level's list (it moved to another level). */
    public void removeEntityInternal(Entity entity) {
        store.entities.remove(entity.m_19879_());
    }

    /** The entities of this level (a snapshot list). */
    public Collection<Entity> allEntities() {
        return store.liveEntities();
    }

    /** getEntity(id), or null. */
    public Entity m_6815_(int id) {
        Entity e = store.entities.get(id);
        return e == null || !store.live(e) ? null : e;
    }

    /** getEntitiesOfClass(type, box). */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** getEntitiesOfClass(type, box, filter). */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : store.liveEntities()) {
            if (type.isInstance(e) && intersects(e.m_20191_(), box)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** The readable name of m_6443_. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    /**
     * getEntities(test, box, filter, out, limit): adds the entities of the tested kind in the box that pass
     * the filter to {@code out}, stopping when it holds {@code limit}.
     */
    public <T extends Entity> void m_260826_(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test,
                                             AABB box, Predicate<? super T> filter, List<? super T> out,
                                             int limit) {
        for (Entity e : store.liveEntities()) {
            if (out.size() >= limit) {
                return;
            }
            T t = test.m_141992_(e);
            if (t != null && intersects(e.m_20191_(), box) && filter.test(t)) {
                out.add(t);
            }
        }
    }

    /** getEntities(except, box, filter). */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : store.liveEntities()) {
            if (e != except && intersects(e.m_20191_(), box) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** getEntities(except, box). */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> true);
    }

    static boolean intersects(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_
                && a.f_82292_ > b.f_82289_ && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    /** players: the players in this level. */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : store.liveEntities()) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    /** getNearestPlayer(x, y, z, distance, filter); distance below 0 means any. */
    public Player m_5788_(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (filter != null && !filter.test(p)) {
                continue;
            }
            double d = p.m_20275_(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    /** getNearestPlayer(entity, distance). */
    public Player m_45930_(Entity entity, double distance) {
        // With no filter, spectators can be found here. Minecraft's version passes over them.
        return m_5788_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, null);
    }

    // ---- sounds and particles: nothing is heard or drawn ----------------------------------------------

    @Override
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** playSound(player, x, y, z, sound, source, volume, pitch): nothing is heard. */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    /** playLocalSound: nothing is heard. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean distanceDelay) {
    }

    /** addParticle: nothing is drawn. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** addAlwaysVisibleParticle: nothing is drawn. */
    public void m_6493_(ParticleOptions particle, boolean always, double x, double y, double z, double dx,
                        double dy, double dz) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
