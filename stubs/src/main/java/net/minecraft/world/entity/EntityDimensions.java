// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityDimensions: only what MelvaDex calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** An entity's width and height. */
public class EntityDimensions {
    /** width. */
    public final float f_20377_;
    /** height. */
    public final float f_20378_;
    /** fixed: does not scale. */
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    /** scalable(width, height). */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    /** scale(width factor, height factor); fixed sizes do not change. */
    public EntityDimensions m_20390_(float sx, float sy) {
        return f_20379_ || sx == 1.0F && sy == 1.0F ? this : m_20395_(f_20377_ * sx, f_20378_ * sy);
    }

    /** makeBoundingBox(x, y, z): centred on x/z, standing on y. */
    public AABB m_20384_(double x, double y, double z) {
        float half = f_20377_ / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + f_20378_, z + half);
    }

    @Override
    public String toString() {
        return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_;
    }
}
