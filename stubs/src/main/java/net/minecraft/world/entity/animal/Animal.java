// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.Animal: only what MelvaDex calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An animal: food and mating. */
public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** isFood. */
    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    /** canMate. */
    public boolean m_7848_(Animal other) {
        return false;
    }
}
