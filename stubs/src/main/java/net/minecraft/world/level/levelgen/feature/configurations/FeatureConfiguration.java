// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration.
package net.minecraft.world.level.levelgen.feature.configurations;

/** A feature's configuration (decoded from a configured feature's "config"). */
public interface FeatureConfiguration {
}
