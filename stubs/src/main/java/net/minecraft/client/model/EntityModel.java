// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.EntityModel: only what MelvaDex calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Entity;

/** A vanilla entity model: posed each frame, drawn into a vertex consumer (nothing is drawn here). */
public abstract class EntityModel<T extends Entity> {
    /** prepareMobModel. */
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
    }

    /** setupAnim. */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch);

    /** renderToBuffer. */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha);
}
