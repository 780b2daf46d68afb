// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.ProfilerFiller: only what MelvaDex uses.
package net.minecraft.util.profiling;

/** The profiler handed to reload listeners; MelvaDex only passes it on, so it records nothing here. */
public interface ProfilerFiller {
}
