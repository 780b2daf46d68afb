// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobCategory: only what MelvaDex calls.
package net.minecraft.world.entity;

/** The spawn category of an entity type. */
public enum MobCategory {
    MONSTER("monster"),
    CREATURE("creature"),
    AMBIENT("ambient"),
    WATER_CREATURE("water_creature"),
    WATER_AMBIENT("water_ambient"),
    /** Named (empty) in the biome JSON's spawners. */
    UNDERGROUND_WATER_CREATURE("underground_water_creature"),
    AXOLOTLS("axolotls"),
    MISC("misc");

    private final String name;

    MobCategory(String name) {
        this.name = name;
    }

    /** getName. */
    public String m_21607_() {
        return name;
    }
}
