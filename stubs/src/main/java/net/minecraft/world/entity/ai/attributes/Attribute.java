// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.Attribute: only what MelvaDex calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric entity property (health, speed ...) with a default value. */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    /** getDefaultValue. */
    public double m_22082_() {
        return defaultValue;
    }

    /** sanitizeValue: plain attributes take any value. */
    public double m_6740_(double value) {
        return value;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
