// Stand-in for GeckoLib 4's software.bernie.geckolib.core.state.BoneSnapshot: only what MelvaDex calls.
package software.bernie.geckolib.core.state;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** A bone's rotation (radians), offset and scale at one moment. */
public class BoneSnapshot {
    private final CoreGeoBone bone;
    private float scaleX;
    private float scaleY;
    private float scaleZ;
    private float offsetPosX;
    private float offsetPosY;
    private float offsetPosZ;
    private float rotX;
    private float rotY;
    private float rotZ;

    public BoneSnapshot(CoreGeoBone bone) {
        this.bone = bone;
        this.rotX = bone.getRotX();
        this.rotY = bone.getRotY();
        this.rotZ = bone.getRotZ();
        this.offsetPosX = bone.getPosX();
        this.offsetPosY = bone.getPosY();
        this.offsetPosZ = bone.getPosZ();
        this.scaleX = bone.getScaleX();
        this.scaleY = bone.getScaleY();
        this.scaleZ = bone.getScaleZ();
    }

    public CoreGeoBone getBone() {
        return bone;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void updateRotation(float rotX, float rotY, float rotZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public void updateOffset(float posX, float posY, float posZ) {
        this.offsetPosX = posX;
        this.offsetPosY = posY;
        this.offsetPosZ = posZ;
    }

    public void updateScale(float scaleX, float scaleY, float scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }
}
