// Stand-in for Forge 47's net.minecraftforge.fml.ModLoader: loads the mods on the classpath as Forge does.
package net.minecraftforge.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.ClasspathScan;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mods: finds every {@code @Mod} class on the classpath, constructs it with its
 * {@link FMLJavaModLoadingContext}, registers every {@code @Mod.EventBusSubscriber} class on the bus it names
 * (client-only ones too: the host plays both sides), then fires on the mod buses, in the game's order: the
 * register step (blocks, items, then every other registry), {@link EntityAttributeCreationEvent},
 * {@link SpawnPlacementRegisterEvent}, config loading from {@code config/} under the game directory
 * ({@link ModConfigEvent.Loading}),
 * {@link FMLCommonSetupEvent} and {@link FMLClientSetupEvent}.
 */
public final class ModLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    /** Packages of libraries and of the stand-in itself: no mod code there, so not read. */
    private static final List<String> SKIPPED = List.of("META-INF/", "java/", "javax/", "jdk/", "sun/",
            "com/google/", "it/unimi/", "org/lwjgl/", "io/netty/", "org/joml/", "org/slf4j/", "org/checkerframework/",
            "org/junit/", "org/opentest4j/", "org/apiguardian/", "net/minecraft/", "net/minecraftforge/",
            "com/mojang/", "software/bernie/", "com/eliotlash/", "org/apache/", "org/codehaus/", "com/electronwill/");

    private static final Map<String, FMLJavaModLoadingContext> MODS = new LinkedHashMap<>();
    private static final EventBus FORGE_MOD_BUS = new EventBus("forge mod bus");
    private static boolean loaded;
    private static final Map<EntityType<?>, SpawnPlacementRegisterEvent.Placement<?>> SPAWN_PLACEMENTS =
            new LinkedHashMap<>();

    private ModLoader() {
    }

    /** Loads the mods once; later calls do nothing. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        RegistryAccess.load(loader);
        ForgeMod.register(FORGE_MOD_BUS);

        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (ClasspathScan.Entry e : ClasspathScan.entries(loader, ModLoader::mayHoldMod)) {
            String bytes = new String(e.read(), StandardCharsets.ISO_8859_1);
            boolean mod = bytes.contains(MOD_DESC);
            boolean subscriber = bytes.contains(SUBSCRIBER_DESC);
            if (!mod && !subscriber) {
                continue;
            }
            String name = e.name().substring(0, e.name().length() - ".class".length()).replace('/', '.');
            Class<?> type = classFor(name, loader);
            if (type.isAnnotationPresent(Mod.class)) {
                modClasses.add(type);
            }
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                subscribers.add(type);
            }
        }
        if (modClasses.isEmpty()) {
            throw new IllegalStateException("No @Mod class on the classpath");
        }

        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
            MODS.put(modId, context);
            construct(modClass, context);
            for (Class<?> s : subscribers) {
                Mod.EventBusSubscriber sub = s.getAnnotation(Mod.EventBusSubscriber.class);
                String target = sub.modid().isEmpty() ? modId : sub.modid();
                if (!target.equals(modId)) {
                    continue;
                }
                IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD
                        ? context.getModEventBus() : MinecraftForge.EVENT_BUS;
                bus.register(s);
            }
        }

        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>();
        order.add(Registries.f_256747_);
        order.add(Registries.f_256913_);
        for (ForgeRegistry<?> r : ForgeRegistry.all()) {
            ResourceKey<? extends Registry<?>> key = r.getRegistryKey();
            if (!key.m_135782_().equals(Registries.f_256747_.m_135782_())
                    && !key.m_135782_().equals(Registries.f_256913_.m_135782_())) {
                order.add(key);
            }
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            postToAll(new RegisterEvent(key));
        }

        postToAll(new EntityAttributeCreationEvent(ForgeHooks.attributesToFill()));
        SpawnPlacementRegisterEvent placements = new SpawnPlacementRegisterEvent();
        postToAll(placements);
        SPAWN_PLACEMENTS.putAll(placements.getPlacements());
        for (FMLJavaModLoadingContext context : MODS.values()) {
            for (ModConfig config : context.getConfigs()) {
                config.load(FMLPaths.GAMEDIR.get().resolve("config"));
                context.getModEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        postToAll(new FMLCommonSetupEvent());
        postToAll(new FMLClientSetupEvent());
    }

    /**
     * Reads again each config whose file was changed since it was read or written, and posts
     * {@link ModConfigEvent.Reloading} for it on its mod's bus, as the game does when it sees a config file change.
     */
    public static void reloadChangedConfigs() {
        for (FMLJavaModLoadingContext context : MODS.values()) {
            for (ModConfig config : context.getConfigs()) {
                if (config.reloadIfChanged()) {
                    context.getModEventBus().post(new ModConfigEvent.Reloading(config));
                }
            }
        }
    }

    /** The mod bus of the (first) loaded mod, for the host to post its client registration events on. */
    public static IEventBus modBus() {
        if (MODS.isEmpty()) {
            throw new IllegalStateException("ModLoader.load() has not run");
        }
        return MODS.values().iterator().next().getModEventBus();
    }

    /** The spawn placements the mods registered, by entity type (as the game keeps them in SpawnPlacements). */
    public static Map<EntityType<?>, SpawnPlacementRegisterEvent.Placement<?>> spawnPlacements() {
        return Collections.unmodifiableMap(SPAWN_PLACEMENTS);
    }

    private static boolean mayHoldMod(String name) {
        if (!name.endsWith(".class") || name.endsWith("module-info.class")) {
            return false;
        }
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> classFor(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    /** Constructs a mod with its context (the constructor that takes one), else with no arguments. */
    private static void construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            Object instance;
            Constructor<?> withContext = null;
            for (Constructor<?> c : modClass.getConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                    withContext = c;
                }
            }
            instance = withContext != null ? withContext.newInstance(context)
                    : modClass.getConstructor().newInstance();
            if (instance == null) {
                throw new IllegalStateException("No instance of " + modClass.getName());
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** Posts an event on Forge's own mod bus, then on each mod's. */
    private static void postToAll(Event event) {
        FORGE_MOD_BUS.post(event);
        for (FMLJavaModLoadingContext context : MODS.values()) {
            context.getModEventBus().post(event);
        }
    }
}
