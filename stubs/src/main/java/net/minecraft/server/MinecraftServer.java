// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer: only what MelvaDex calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoader;

/**
 * The server: one ServerLevel per dimension (the overworld and each {@code data/<ns>/dimension/<path>.json}
 * on the classpath), the player list, game rules, difficulty and the tick. The world never moves by itself:
 * tickServer advances it one tick.
 */
public class MinecraftServer {
    /** The world seed (fixed, so runs repeat). */
    private static final long SEED = 1_234_567_890L;
    private static volatile MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess;
    private Commands commands;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    private Path worldPath;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final WorldData worldData = new WorldData(SEED);
    private LootDataManager lootData;
    private long tickNanos;
    private int ticksTimed;

    public MinecraftServer() {
        current = this;
        this.registryAccess = RegistryAccess.load(MinecraftServer.class.getClassLoader());
        createLevel(Level.f_46428_);
        for (ResourceLocation id : dimensionFiles(MinecraftServer.class.getClassLoader())) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
            if (!levels.containsKey(key)) {
                createLevel(key);
            }
        }
    }

    /** The running server (ServerLifecycleHooks.getCurrentServer uses it). */
    public static MinecraftServer current() {
        return current;
    }

    /** Makes (or returns) the level of a dimension; fires LevelEvent.Load for a new one. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = levels.get(dimension);
        if (level == null) {
            level = new ServerLevel(this, dimension);
            levels.put(dimension, level);
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        return level;
    }

    /** The one Commands instance. */
    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    /**
     * One game tick: ServerTickEvent START, then each level (LevelTickEvent START, the chunks round its players
     * made, PlayerTickEvent START for its players, the level's tick, PlayerTickEvent END, LevelTickEvent END),
     * then ServerTickEvent END.
     */
    public void tickServer() {
        long start = System.nanoTime();
        tickOnce();
        tickNanos += System.nanoTime() - start;
        ticksTimed++;
    }

    private void tickOnce() {
        // The packets players sent since the last tick are handled before it, as the game runs its queued work.
        net.minecraftforge.network.simple.SimpleChannel.flushToServer();
        // The config files the user edited while the game runs are read again.
        ModLoader.reloadChangedConfigs();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START,
                    level));
            List<ServerPlayer> players = level.m_6907_();
            players.forEach(level.m_7726_()::needAround);
            net.minecraft.world.level.NaturalSpawner.tick(level, players);
            for (ServerPlayer p : players) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            }
            level.tickLevel();
            for (ServerPlayer p : players) {
                if (p.m_9236_() == level) {
                    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
                }
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END,
                    level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Runs a task on the server thread: at once, here. */
    public void execute(Runnable task) {
        task.run();
    }

    /** getAverageTickTime, in milliseconds. */
    public float m_129903_() {
        return ticksTimed == 0 ? 0.0F : (float) (tickNanos / ticksTimed / 1.0E6);
    }

    /** getAdvancements. */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** getLootData: the loot tables of the mod's data. */
    public LootDataManager m_278653_() {
        if (lootData == null) {
            lootData = new LootDataManager(MinecraftServer.class.getClassLoader());
        }
        return lootData;
    }

    /** getWorldData. */
    public WorldData m_129910_() {
        return worldData;
    }

    /** The readable name of m_129921_. */
    public int getTickCount() {
        return m_129921_();
    }

    /** getTickCount. */
    public int m_129921_() {
        return tickCount;
    }

    /** getLevel(dimension), or null. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** overworld. */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels. */
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    /** getPlayerList. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getGameRules. */
    public GameRules m_129900_() {
        return gameRules;
    }

    /** The world's difficulty. */
    public Difficulty difficulty() {
        return difficulty;
    }

    /** The world seed. */
    public long seed() {
        return SEED;
    }

    /** getWorldPath: a folder of this run (a temporary world folder; nothing else is saved). */
    public Path m_129843_(LevelResource resource) {
        if (worldPath == null) {
            try {
                worldPath = Files.createTempDirectory("melvadex-world");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return worldPath.resolve(resource.m_78187_()).normalize();
    }

    /** The ids of the dimension files {@code data/<ns>/dimension/<path>.json} on the classpath. */
    static List<ResourceLocation> dimensionFiles(ClassLoader loader) {
        TreeSet<String> found = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path data = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(data, 3)) {
                        files.filter(p -> p.getNameCount() - data.getNameCount() == 3)
                                .filter(p -> p.getParent().getFileName().toString().equals("dimension"))
                                .filter(p -> p.getFileName().toString().endsWith(".json"))
                                .forEach(p -> found.add(data.relativize(p).toString().replace('\\', '/')));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    try (JarFile jar = conn.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                            String name = e.nextElement().getName();
                            String[] parts = name.split("/");
                            if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("dimension")
                                    && parts[3].endsWith(".json")) {
                                found.add(parts[1] + "/dimension/" + parts[3]);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the dimension files", e);
        }
        List<ResourceLocation> ids = new ArrayList<>();
        for (String rel : found) {
            String[] parts = rel.split("/");
            String path = parts[2].substring(0, parts[2].length() - ".json".length());
            ids.add(new ResourceLocation(parts[0], path));
        }
        return ids;
    }
}
