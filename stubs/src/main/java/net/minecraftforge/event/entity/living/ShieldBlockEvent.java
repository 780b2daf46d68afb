// Stand-in for Forge 47's net.minecraftforge.event.entity.living.ShieldBlockEvent: only what MelvaDex calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired when an entity blocks damage with a shield; cancelled, the shield does not block. */
@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blockedDamage) {
        super(blocker);
        this.source = source;
    }

    public DamageSource getDamageSource() {
        return source;
    }
}
