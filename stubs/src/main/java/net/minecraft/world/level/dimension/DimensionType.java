// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.dimension.DimensionType: only what MelvaDex calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A dimension's type. */
public final class DimensionType {
    private DimensionType() {
    }

    /**
     * getStorageFolder(dimension, worldFolder): where a dimension's files are kept: the world folder for
     * the overworld, DIM-1 and DIM1 for the nether and the end, else dimensions/&lt;namespace&gt;/&lt;path&gt;.
     */
    public static Path m_196975_(ResourceKey<Level> dimension, Path worldFolder) {
        String ns = dimension.m_135782_().m_135827_(), path = dimension.m_135782_().m_135815_();
        if (ns.equals("minecraft")) {
            switch (path) {
                case "overworld":
                    return worldFolder;
                case "the_nether":
                    return worldFolder.resolve("DIM-1");
                case "the_end":
                    return worldFolder.resolve("DIM1");
                default:
                    break;
            }
        }
        return worldFolder.resolve("dimensions").resolve(ns).resolve(path);
    }
}
