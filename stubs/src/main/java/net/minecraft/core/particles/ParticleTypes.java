// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes: the vanilla types MelvaDex names.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Vanilla particle types, each registered under its id in ForgeRegistries.PARTICLE_TYPES when this class
 * loads. Which particle each SRG name is was read from its call sites.
 */
public final class ParticleTypes {
    /** BLOCK: bits of a block (CryptGateBlock, DebrisEntity pass a block state). */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block",
            new ParticleType<BlockParticleOption>(false, BlockParticleOption.DESERIALIZER) {
                private final Codec<BlockParticleOption> codec = BlockParticleOption.codec(this);

                @Override
                public Codec<BlockParticleOption> m_7652_() {
                    return codec;
                }
            });
    /** CLOUD: the Colossus's steam. */
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType(false));
    /** END_ROD: the offering bowl's glints. */
    public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType(false));
    /** LAVA: the pops of an ember scar and of a crest taken up. */
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType(false));
    /** SMOKE: candle and ember smoke. */
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    /** BUBBLE_POP: a tide pool's bubbles. */
    public static final SimpleParticleType f_123772_ = register("bubble_pop", new SimpleParticleType(false));
    /** SMALL_FLAME: candle flames. */
    public static final SimpleParticleType f_175834_ = register("small_flame", new SimpleParticleType(false));

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        // Only these seven types are registered by this stub; vanilla's ParticleTypes registers
        // every particle type the game has.
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
