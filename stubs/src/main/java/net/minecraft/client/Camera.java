// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera: only what MelvaDex calls.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

import javax.annotation.Nullable;

/** The camera: at the eyes of the entity it follows, facing its way. */
public class Camera {
    @Nullable
    private Entity entity;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Follows the entity: its eye position and rotation. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        this.position = entity.m_146892_();
        this.xRot = entity.m_146909_();
        this.yRot = entity.m_146908_();
        this.rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F),
                -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    /** getPosition. */
    public Vec3 m_90583_() {
        return position;
    }

    /** getBlockPosition. */
    public BlockPos m_90588_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    /** getYRot (yaw, degrees). */
    public float m_90590_() {
        return yRot;
    }

    /** rotation. */
    public Quaternionf m_253121_() {
        return rotation;
    }

    /** getEntity. */
    @Nullable
    public Entity m_90592_() {
        return entity;
    }

    /** getFluidInCamera: no fluid rendering here, so none. */
    public FogType m_167685_() {
        return FogType.NONE;
    }
}
