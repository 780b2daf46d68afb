// Stand-in for Minecraft 1.20.1's net.minecraft.world.food.FoodProperties: only what MelvaDex calls.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;

/** What eating an item gives: nutrition, a saturation modifier, and effects with their chances. */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final List<Effect> effects;

    private FoodProperties(Builder builder) {
        this.nutrition = builder.nutrition;
        this.saturationModifier = builder.saturationModifier;
        this.effects = List.copyOf(builder.effects);
    }

    /** getNutrition. */
    public int m_38744_() {
        return nutrition;
    }

    /** getSaturationModifier. */
    public float m_38745_() {
        return saturationModifier;
    }

    /** The effects and the chance of each (a fresh instance from the supplier every time). */
    public List<Effect> effects() {
        return effects;
    }

    public record Effect(Supplier<MobEffectInstance> effect, float chance) {
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private final List<Effect> effects = new ArrayList<>();

        /** nutrition. */
        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        /** saturationMod. */
        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        /** alwaysEat: eaten even with a full hunger bar; every food is, here (see Item's use). */
        public Builder m_38765_() {
            return this;
        }

        /** Forge's effect(Supplier, chance). */
        public Builder effect(Supplier<MobEffectInstance> effect, float chance) {
            effects.add(new Effect(effect, chance));
            return this;
        }

        /** build. */
        public FoodProperties m_38767_() {
            return new FoodProperties(this);
        }
    }
}
