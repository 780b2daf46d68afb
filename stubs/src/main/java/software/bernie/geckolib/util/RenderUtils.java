// Stand-in for GeckoLib 4's software.bernie.geckolib.util.RenderUtils: only what MelvaDex calls.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** Matrix and pose helpers for bones. */
public final class RenderUtils {
    private RenderUtils() {
    }

    /** Moves the pose to the bone: its offset, pivot, rotation (Z, Y, X) and scale. */
    public static void prepMatrixForBone(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_252880_(-bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        poseStack.m_252880_(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        if (bone.getRotZ() != 0) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationZ(bone.getRotZ()));
        }
        if (bone.getRotY() != 0) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationY(bone.getRotY()));
        }
        if (bone.getRotX() != 0) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationX(bone.getRotX()));
        }
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.m_252880_(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F);
    }

    /** Gives the bone the model part's rotation (the part's Y-down axes flipped to the bone's). */
    public static void matchModelPartRot(ModelPart from, CoreGeoBone to) {
        CoreGeoBone parent = to.getParent();
        float parentX = parent == null ? 0 : parent.getRotX();
        float parentY = parent == null ? 0 : parent.getRotY();
        float parentZ = parent == null ? 0 : parent.getRotZ();
        to.updateRotation(-from.f_104203_ - parentX, -from.f_104204_ - parentY, from.f_104205_ - parentZ);
    }
}
