// Stand-in for GeckoLib 4's software.bernie.geckolib.cache.object.GeoBone: only what MelvaDex calls.
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;

/** A baked bone: its pose, pivot, visibility, children, and which of its transforms changed this frame. */
public class GeoBone implements CoreGeoBone {
    @Nullable
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private BoneSnapshot initialSnapshot;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private float positionX;
    private float positionY;
    private float positionZ;
    private float pivotX;
    private float pivotY;
    private float pivotZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private boolean hidden;
    private boolean childrenHidden;
    private boolean positionChanged;
    private boolean rotationChanged;
    private boolean scaleChanged;

    public GeoBone(@Nullable GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    @Override
    public List<GeoBone> getChildBones() {
        return children;
    }

    @Override
    public float getRotX() {
        return rotX;
    }

    @Override
    public float getRotY() {
        return rotY;
    }

    @Override
    public float getRotZ() {
        return rotZ;
    }

    @Override
    public float getPosX() {
        return positionX;
    }

    @Override
    public float getPosY() {
        return positionY;
    }

    @Override
    public float getPosZ() {
        return positionZ;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public float getScaleZ() {
        return scaleZ;
    }

    @Override
    public void setRotX(float value) {
        this.rotX = value;
        markRotationAsChanged();
    }

    @Override
    public void setRotY(float value) {
        this.rotY = value;
        markRotationAsChanged();
    }

    @Override
    public void setRotZ(float value) {
        this.rotZ = value;
        markRotationAsChanged();
    }

    @Override
    public void setPosX(float value) {
        this.positionX = value;
        markPositionAsChanged();
    }

    @Override
    public void setPosY(float value) {
        this.positionY = value;
        markPositionAsChanged();
    }

    @Override
    public void setPosZ(float value) {
        this.positionZ = value;
        markPositionAsChanged();
    }

    @Override
    public void setScaleX(float value) {
        this.scaleX = value;
        markScaleAsChanged();
    }

    @Override
    public void setScaleY(float value) {
        this.scaleY = value;
        markScaleAsChanged();
    }

    @Override
    public void setScaleZ(float value) {
        this.scaleZ = value;
        markScaleAsChanged();
    }

    /** Sets the pivot (the baker does, from the geometry file). */
    public void updatePivot(float x, float y, float z) {
        this.pivotX = x;
        this.pivotY = y;
        this.pivotZ = z;
    }

    @Override
    public float getPivotX() {
        return pivotX;
    }

    @Override
    public float getPivotY() {
        return pivotY;
    }

    @Override
    public float getPivotZ() {
        return pivotZ;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    @Override
    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void markPositionAsChanged() {
        this.positionChanged = true;
    }

    public void markRotationAsChanged() {
        this.rotationChanged = true;
    }

    public void markScaleAsChanged() {
        this.scaleChanged = true;
    }

    public boolean hasPositionChanged() {
        return positionChanged;
    }

    public boolean hasScaleChanged() {
        return scaleChanged;
    }

    /** Clears the changed flags (the renderer does once per frame). */
    public void resetStateChanges() {
        this.positionChanged = false;
        this.rotationChanged = false;
        this.scaleChanged = false;
    }

    /** Keeps the bone's present pose as its initial one (the baker does, once the bone is posed). */
    public void saveInitialSnapshot() {
        // Each call here retakes the snapshot from the present pose, whereas GeckoLib's GeoBone
        // keeps the first snapshot it saved and ignores later calls.
        this.initialSnapshot = new BoneSnapshot(this);
    }

    @Override
    public BoneSnapshot getInitialSnapshot() {
        // When none was saved, this stub takes one on first read, whereas GeckoLib returns the
        // field as it stands, which is null until saveInitialSnapshot has run.
        if (initialSnapshot == null) {
            initialSnapshot = new BoneSnapshot(this);
        }
        return initialSnapshot;
    }
}
