// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.AnimationProcessor: only what MelvaDex calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

import javax.annotation.Nullable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The bones of a model that animations act on, by name. */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    /** An animation in a controller's queue, with the loop type its stage asked for. */
    public record QueuedAnimation(Animation animation, Animation.LoopType loopType) {
    }

    /** Makes the model's bones the registered ones (those of another model are dropped). */
    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        for (CoreGeoBone bone : model.topLevelBones()) {
            registerGeoBone(bone);
        }
    }

    /** Registers a bone (and its children) by name. */
    public void registerGeoBone(CoreGeoBone bone) {
        bones.put(bone.getName(), bone);
        for (CoreGeoBone child : bone.getChildBones()) {
            registerGeoBone(child);
        }
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return bones.values();
    }

    @Nullable
    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }
}
