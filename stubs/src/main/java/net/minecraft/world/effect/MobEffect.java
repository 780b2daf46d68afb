// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect: only what MelvaDex calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A status effect: its category, colour, per-tick action and the attribute modifiers it brings. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** applyEffectTick(entity, amplifier): the vanilla healing and withering effects act here. */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(1.0F);
            }
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        }
    }

    /** isDurationEffectTick(duration, amplifier): whether applyEffectTick runs on this tick. */
    public boolean m_6584_(int duration, int amplifier) {
        if (this == MobEffects.f_19605_) {
            int every = 50 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
        if (this == MobEffects.f_19615_) {
            int every = 40 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
        return false;
    }

    /** getCategory. */
    public MobEffectCategory m_19483_() {
        return category;
    }

    /** isBeneficial. */
    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    /** addAttributeModifier(attribute, uuid, amount, operation). */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), this::toString, amount, op));
        return this;
    }

    /**
     * addAttributeModifiers: puts this effect's modifiers on, scaled by amplifier + 1; absorption adds four
     * points of absorption amount a level.
     */
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        if (this == MobEffects.f_19617_) {
            entity.m_7911_(entity.m_6103_() + 4 * (amplifier + 1));
        }
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance inst = map.m_22146_(e.getKey());
            if (inst != null) {
                AttributeModifier m = e.getValue();
                inst.m_22120_(m.m_22209_());
                inst.m_22125_(new AttributeModifier(m.m_22209_(), this::toString, m.m_22218_() * (amplifier + 1),
                        m.m_22217_()));
            }
        }
    }

    /** removeAttributeModifiers; absorption takes back what it gave (what is left of it). */
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        if (this == MobEffects.f_19617_) {
            entity.m_7911_(entity.m_6103_() - 4 * (amplifier + 1));
        }
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance inst = map.m_22146_(e.getKey());
            if (inst != null) {
                inst.m_22120_(e.getValue().m_22209_());
            }
        }
    }
}
