// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher: only what MelvaDex calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

/** Dispatches entity drawing; renderers read the camera from it. */
public class EntityRenderDispatcher {
    /** camera. */
    public Camera f_114358_ = Minecraft.m_91087_().f_91063_.m_109153_();

    /** cameraOrientation: the camera's rotation, to face billboards to it. */
    public Quaternionf m_253208_() {
        return f_114358_.m_253121_();
    }

    /** distanceToSqr: squared distance from the camera to the entity. */
    public double m_114471_(Entity entity) {
        return f_114358_.m_90583_().m_82557_(entity.m_20182_());
    }
}
