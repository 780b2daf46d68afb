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

    /** Called by the mod at construction; nothing needs setting up here (the cache reads its files when asked). */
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
        for (AnimationController controller : manager.getAnimationControllers().values()) {
            AnimationState<GeoAnimatable> state = entityState(entity, animatable, 0);
            state.animationTick = tick;
            controller.process(null, state, Map.of(), Map.of(), tick, false);
        }
    }

    /**
     * The host's: an entity's animation state at that partial tick, whether it moves, and its pose for the
     * model (head yaw relative to the body, head pitch).
     */
    public static <T extends GeoAnimatable> AnimationState<T> entityState(Entity entity, T animatable,
            float partialTick) {
        boolean moving = entity.m_20184_().m_165925_() > 1.0E-6;
        float headYaw = 0;
        if (entity instanceof LivingEntity living) {
            headYaw = living.m_6080_() - living.f_20883_;
        }
        AnimationState<T> state = new AnimationState<>(animatable, 0, 0, partialTick, moving);
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, headYaw, entity.m_146909_()));
        return state;
    }
}
