/*
 * Registers the mod's particle types on a Forge DeferredRegister and keeps a numeric index over
 * some of them. Every type except PETAL carries CWParticleOptions and goes through register(),
 * which gives each type a codec built from that type. tinted() also appends the entry to BY_ID,
 * while ambient() does not. As a result, the id byId resolves for each type follows the textual
 * order of the tinted() calls. opts and byId call get() on registry objects, so they only work
 * after Forge has run the register's suppliers.
 */
package com.melvadex.registry;

import com.melvadex.particle.CWParticleOptions;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    private ModParticles() {}

    /**
     * Must be declared above every register call, since static initializers run top to bottom.
     * BY_ID must likewise precede the first tinted() call, or the add would hit a null list.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "melvadex");

    /** Every tinted type in registration order; the index into this is the id resolved by {@link #byId}. */
    public static final List<RegistryObject<ParticleType<CWParticleOptions>>> BY_ID = new ArrayList<>();

    /**
     * The only SimpleParticleType here. It carries no CWParticleOptions, so neither opts nor byId
     * can produce it.
     */
    public static final RegistryObject<SimpleParticleType> PETAL =
            PARTICLE_TYPES.register("petal", () -> new SimpleParticleType(false) {});

    // --- Tinted (CWParticleOptions carries color + scale). ---
    public static final RegistryObject<ParticleType<CWParticleOptions>> GLOW = tinted("glow", true);
    /**
     * GLOW (id 0) and SPARK (id 1) are the only types that pass true for alwaysShow, which
     * register forwards as the ParticleType constructor's first argument.
     */
    public static final RegistryObject<ParticleType<CWParticleOptions>> SPARK = tinted("spark", true);
    /**
     * Ids follow call order from here, from EMBER at 2 through MOTE at 12.
     */
    public static final RegistryObject<ParticleType<CWParticleOptions>> EMBER = tinted("ember", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> SNOWFLAKE = tinted("snowflake", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> ICE_SHARD = tinted("ice_shard", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> BLOOM_PETAL = tinted("bloom_petal", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> RUNE = tinted("rune", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> STAR = tinted("star", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> SMOKE = tinted("smoke", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> FLAME = tinted("flame", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> FROST_MIST = tinted("frost_mist", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> ASH = tinted("ash", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> MOTE = tinted("mote", false);
    /** Ambient types; not indexed in {@link #BY_ID}. */
    public static final RegistryObject<ParticleType<CWParticleOptions>> FIREFLY = ambient("firefly");
    public static final RegistryObject<ParticleType<CWParticleOptions>> SPORE = ambient("spore");
    public static final RegistryObject<ParticleType<CWParticleOptions>> GOLDEN_LEAF = ambient("golden_leaf");
    public static final RegistryObject<ParticleType<CWParticleOptions>> BLOOD_MIST = ambient("blood_mist");

    /**
     * DROPLET takes id 13, directly after MOTE, because the four ambient calls above add nothing
     * to BY_ID.
     */
    public static final RegistryObject<ParticleType<CWParticleOptions>> DROPLET = tinted("droplet", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> FOAM = tinted("foam", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> CINDER = tinted("cinder", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> SOUL = tinted("soul", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> BONE = tinted("bone", false);
    /**
     * Ambient even though it sits among tinted types. RIME_GLINT therefore gets id 18 rather than
     * 19.
     */
    public static final RegistryObject<ParticleType<CWParticleOptions>> DUST = ambient("dust");
    public static final RegistryObject<ParticleType<CWParticleOptions>> RIME_GLINT = tinted("rime_glint", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> AURORA_MOTE = tinted("aurora_mote", false);
    public static final RegistryObject<ParticleType<CWParticleOptions>> SKULL_WISP = tinted("skull_wisp", false);
    /**
     * Last tinted entry, id 21, leaving BY_ID with 22 entries. Appending a new tinted type keeps
     * every existing id, while inserting one earlier shifts all the ids after it.
     */
    public static final RegistryObject<ParticleType<CWParticleOptions>> PIXEL_SNOW = tinted("pixel_snow", false);

    /** Default options for the given type. */
    public static CWParticleOptions opts(RegistryObject<ParticleType<CWParticleOptions>> type) {
        // type.get() resolves the registered instance, so this throws if called before
        // registration has run.
        return CWParticleOptions.of(type.get());
    }

    public static CWParticleOptions opts(RegistryObject<ParticleType<CWParticleOptions>> type, int color, float scale) {
        // color and scale go straight to CWParticleOptions.of with no checks here.
        return CWParticleOptions.of(type.get(), color, scale);
    }

    /** Resolves an index into {@link #BY_ID}; out-of-range ids wrap around. */
    public static ParticleType<CWParticleOptions> byId(int id) {
        // floorMod keeps the index in 0..size-1 even for negative ids. With 22 entries, byId(22)
        // gives GLOW and byId(-1) gives index 21, PIXEL_SNOW. An empty BY_ID would make floorMod
        // throw ArithmeticException.
        return BY_ID.get(Math.floorMod(id, BY_ID.size())).get();
    }

    private static RegistryObject<ParticleType<CWParticleOptions>> tinted(String name, boolean alwaysShow) {
        // Registration itself is deferred, but the add below runs now, inside the field
        // initializer. List position is therefore fixed during class initialization, before any
        // supplier runs.
        RegistryObject<ParticleType<CWParticleOptions>> ro = register(name, alwaysShow);
        BY_ID.add(ro);
        return ro;
    }

    /** Registered like a tinted type but left out of {@link #BY_ID}. */
    private static RegistryObject<ParticleType<CWParticleOptions>> ambient(String name) {
        // Always passes false for alwaysShow.
        return register(name, false);
    }

    /** A particle type whose codec is built from {@link CWParticleOptions}. */
    private static RegistryObject<ParticleType<CWParticleOptions>> register(String name, boolean alwaysShow) {
        // The anonymous subclass exists so the codec can be built from the type instance itself.
        // This is impossible with a plain constructor call, which has no reference to the object
        // it is creating.
        return PARTICLE_TYPES.register(name,
                () -> new ParticleType<CWParticleOptions>(alwaysShow, CWParticleOptions.DESERIALIZER) {
                    // Runs once per type instance, just after the ParticleType constructor
                    // returns, and hands this instance to CWParticleOptions.codec.
                    private final Codec<CWParticleOptions> codec = CWParticleOptions.codec(this);
                    // Returns the stored field rather than calling CWParticleOptions.codec again
                    // on each call.
                    @Override public Codec<CWParticleOptions> m_7652_() { return codec; }
                });
    }
}
