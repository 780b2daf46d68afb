// Stand-in for GeckoLib 4's software.bernie.geckolib.GeckoLib: only what MelvaDex calls (+ the host's client tick).
package software.bernie.geckolib;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.data.EntityModelData;

import java.util.Collection;
import java.util.Map;

/** GeckoLib's entry point. */
public final class GeckoLib {
    private GeckoLib() {
    }

    /** Called by the mod at construction; nothing needs setting up here (no resources are loaded). */
    public static void initialize() {
    }

    /**
     * One client tick of animation: for every animated entity, each controller of its manager processes
     * at the entity's tick (the host's client tick calls this; GeckoLib would at each frame).
     */
    public static void tickEntities(Collection<? extends Entity> entities) {
        for (Entity entity : entities) {
            if (entity instanceof GeoAnimatable animatable) {
                process(entity, animatable);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void process(Entity entity, GeoAnimatable animatable) {
        AnimatableManager<GeoAnimatable> manager =
                animatable.getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
        double tick = animatable.getTick(entity);
        boolean moving = entity.m_20184_().m_165925_() > 1.0E-6;
        float headYaw = 0;
        float headPitch = entity.m_146909_();
        if (entity instanceof LivingEntity living) {
            headYaw = living.m_6080_() - living.f_20883_;
        }
        for (AnimationController controller : manager.getAnimationControllers().values()) {
            AnimationState<GeoAnimatable> state = new AnimationState<>(animatable, 0, 0, 0, moving);
            state.animationTick = tick;
            state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, headYaw, headPitch));
            controller.process(null, state, Map.of(), Map.of(), tick, false);
        }
    }
}
