// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.feature.Feature: only what MelvaDex calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A feature type, registered by id: places itself at a position with a configuration. */
public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    /** The codec of its configuration. */
    public Codec<FC> configCodec() {
        return configCodec;
    }

    /** place(context): places the feature; whether anything was placed. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
