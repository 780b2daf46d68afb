// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EquipmentSlot: only what MelvaDex calls.
package net.minecraft.world.entity;

/** Hands and armour slots. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"),
    LEGS(Type.ARMOR, 1, "legs"),
    CHEST(Type.ARMOR, 2, "chest"),
    HEAD(Type.ARMOR, 3, "head");

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    /** getIndex. */
    public int m_20749_() {
        return index;
    }

    /** Hand or armour (EquipmentSlot.Type). */
    public enum Type {
        HAND,
        ARMOR
    }
}
