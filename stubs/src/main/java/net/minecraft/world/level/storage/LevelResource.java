// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.LevelResource: only what MelvaDex calls.
package net.minecraft.world.level.storage;

/** A place in the world folder. */
public final class LevelResource {
    /** ROOT: the world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId: the path below the world folder. */
    public String m_78187_() {
        return id;
    }
}
