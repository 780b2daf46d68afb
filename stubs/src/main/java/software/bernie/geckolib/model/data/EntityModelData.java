// Stand-in for GeckoLib 4's software.bernie.geckolib.model.data.EntityModelData: only what MelvaDex calls.
package software.bernie.geckolib.model.data;

/** An entity's pose for its model: sitting, child, head yaw relative to the body, head pitch (degrees). */
public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
