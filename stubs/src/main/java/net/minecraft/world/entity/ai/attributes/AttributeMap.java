// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeMap: only what MelvaDex calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

import javax.annotation.Nullable;

/** A living entity's attribute instances, made from its type's table. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        this.instances = supplier.createInstances();
    }

    /** getInstance: null when the table lacks the attribute. */
    @Nullable
    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.get(attribute);
    }

    /** getValue: the instance's value, else the table's (which throws when it lacks it). */
    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.m_22135_() : supplier.m_22253_(attribute);
    }
}
