// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeSupplier: only what MelvaDex calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** An entity type's attribute table: which attributes it has and their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> instances;

    AttributeSupplier(Map<Attribute, Double> instances) {
        this.instances = Map.copyOf(instances);
    }

    /** builder. */
    public static Builder m_22244_() {
        return new Builder();
    }

    /** hasAttribute. */
    public boolean m_22258_(Attribute attribute) {
        return instances.containsKey(attribute);
    }

    /** getBaseValue: throws for an attribute the table lacks, as the game does. */
    public double m_22253_(Attribute attribute) {
        Double v = instances.get(attribute);
        if (v == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return v;
    }

    /** A fresh instance for each attribute of the table. */
    Map<Attribute, AttributeInstance> createInstances() {
        Map<Attribute, AttributeInstance> out = new LinkedHashMap<>();
        instances.forEach((a, v) -> out.put(a, new AttributeInstance(a, v)));
        return out;
    }

    /** Builds a table (AttributeSupplier.Builder). */
    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        /** add(attribute): at its default value. */
        public Builder m_22266_(Attribute attribute) {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        /** add(attribute, value). */
        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /** build. */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(values);
        }
    }
}
