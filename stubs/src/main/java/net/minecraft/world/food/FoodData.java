// Stand-in for Minecraft 1.20.1's net.minecraft.world.food.FoodData: only what MelvaDex calls.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

/**
 * A player's hunger: food level (0-20), saturation and exhaustion. Exhaustion eats saturation, then food;
 * a full bar heals a point every 80 ticks, an empty one hurts.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    /** eat(food, saturation modifier). */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    /** getFoodLevel. */
    public int m_38702_() {
        return foodLevel;
    }

    /** setFoodLevel. */
    public void m_38705_(int food) {
        this.foodLevel = food;
    }

    /** addExhaustion. */
    public void m_38703_(float exhaustion) {
        this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    /** tick(player). */
    public void m_38710_(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        if (foodLevel >= 18 && player.m_21223_() > 0.0F && player.m_21223_() < player.m_21233_()) {
            if (++tickTimer >= 80) {
                player.m_5634_(1.0F);
                m_38703_(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                if (player.m_21223_() > 10.0F) {
                    player.m_6469_(player.m_269291_().m_269264_(), 1.0F);
                }
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
}
