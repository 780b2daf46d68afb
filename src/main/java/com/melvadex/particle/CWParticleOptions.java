/*
 * Carries a tinted particle's type, packed integer color, scale and lifetime, and converts them
 * between the forms the game uses. The deserializer reads them from a command string or a network
 * buffer, m_7711_ writes the same fields to a buffer, and m_5942_ prints them back as text. codec
 * builds a map codec for one particle type. The buffer and codec forms never store the type, so
 * the caller of each read supplies it.
 */
package com.melvadex.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tinted particle options: a type plus a packed color, scale and lifetime.
 * Serializable for both network sync and command-string spawning.
 */
public record CWParticleOptions(ParticleType<CWParticleOptions> type, int color, float scale, int lifetime) implements ParticleOptions
{
    public static final int DEFAULT_COLOR = 0xFFFFFFFF;

    public static final net.minecraft.core.particles.ParticleOptions.Deserializer<CWParticleOptions> DESERIALIZER =
            new net.minecraft.core.particles.ParticleOptions.Deserializer<CWParticleOptions>()
            {
                @Override
                public CWParticleOptions m_5739_(ParticleType<CWParticleOptions> type, StringReader reader) throws CommandSyntaxException
                {
                    // Trailing arguments are optional but positional: each is read only when a
                    // space follows the previous one. Scale can't be given without a color, and a
                    // bare type gives white, scale 1 and lifetime 0.
                    int color = DEFAULT_COLOR;
                    float scale = 1.0F;
                    int lifetime = 0;

                    if (reader.canRead() && reader.peek() == ' ')
                    {
                        reader.expect(' ');
                        // Parsed as a long and then narrowed so eight-digit colors with the top
                        // bit set still fit; FFFFFFFF becomes 4294967295 and then -1, which equals
                        // DEFAULT_COLOR.
                        color = (int) Long.parseLong(reader.readUnquotedString().replace("#", ""), 16);
                    }

                    if (reader.canRead() && reader.peek() == ' ')
                    {
                        reader.expect(' ');
                        scale = reader.readFloat();
                    }

                    if (reader.canRead() && reader.peek() == ' ')
                    {
                        reader.expect(' ');
                        lifetime = reader.readInt();
                    }

                    return new CWParticleOptions(type, color, scale, lifetime);
                }

                @Override
                public CWParticleOptions m_6507_(ParticleType<CWParticleOptions> type, FriendlyByteBuf buf)
                {
                    // Reads in the order m_7711_ writes: color, scale, then lifetime; both sides
                    // must change together.
                    return new CWParticleOptions(type, buf.readInt(), buf.readFloat(), buf.m_130242_());
                }
            };

    /**
     * The type isn't encoded, so each particle type gets its own codec with the type captured
     * here; missing fields take the same defaults as the string parser.
     */
    public static Codec<CWParticleOptions> codec(ParticleType<CWParticleOptions> type)
    {
        return RecordCodecBuilder.create(instance ->
        {
            return instance.group(
                    Codec.INT.optionalFieldOf("color", DEFAULT_COLOR).forGetter(CWParticleOptions::color),
                    Codec.FLOAT.optionalFieldOf("scale", 1.0F).forGetter(CWParticleOptions::scale),
                    Codec.INT.optionalFieldOf("lifetime", 0).forGetter(CWParticleOptions::lifetime)
            ).apply(instance, (c, s, l) -> new CWParticleOptions(type, c, s, l));
        });
    }

    public static CWParticleOptions of(ParticleType<CWParticleOptions> type)
    {
        return new CWParticleOptions(type, DEFAULT_COLOR, 1.0F, 0);
    }

    public static CWParticleOptions of(ParticleType<CWParticleOptions> type, int color, float scale)
    {
        return new CWParticleOptions(type, color, scale, 0);
    }

    @Override
    public ParticleType<?> m_6012_()
    {
        return type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf)
    {
        buf.writeInt(color);
        buf.writeFloat(scale);
        buf.m_130130_(lifetime);
    }

    @Override
    public String m_5942_()
    {
        // Locale.ROOT keeps the decimal separator a dot, and %08x prints the color's
        // two's-complement bits, so -1 appears as ffffffff; the field order matches what the
        // deserializer reads.
        return String.format(Locale.ROOT, "%s %08x %.2f %d",
                ForgeRegistries.PARTICLE_TYPES.getKey(type), color, scale, lifetime);
    }
}
