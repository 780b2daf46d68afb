// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.HitResult: only what MelvaDex calls.
package net.minecraft.world.phys;

/** What a ray hit: a block, an entity, or nothing. */
public abstract class HitResult {
    /** location. */
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    /** getType. */
    public abstract Type m_6662_();

    /** getLocation. */
    public Vec3 m_82450_() {
        return f_82445_;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
