// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.GhastModel: only what MelvaDex calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** The ghast model. */
public class GhastModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;

    public GhastModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Does nothing here, unlike Minecraft, where it swings the ghast's tentacles as it ages.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red,
            float green, float blue, float alpha) {
    }
}
