// Stand-in for GeckoLib 4's software.bernie.geckolib.animatable.GeoEntity: only what MelvaDex calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

import javax.annotation.Nullable;

/** An animated entity; its one manager is keyed by the entity's id. */
public interface GeoEntity extends GeoAnimatable {
    /**
     * Triggers a triggerable animation on the named controller (null: the first that has it). Server and client
     * share the entity here, so it starts at once.
     */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        Entity self = (Entity) this;
        AnimatableManager<?> manager = getAnimatableInstanceCache().getManagerForId(self.m_19879_());
        manager.tryTriggerAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).f_19797_;
    }
}
