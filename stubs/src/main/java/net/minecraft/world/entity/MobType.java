// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobType: only what MelvaDex calls.
package net.minecraft.world.entity;

/** The creature family (undead, arthropod ...) enchantments look at. */
public class MobType {
    /** UNDEFINED. */
    public static final MobType f_21640_ = new MobType("undefined");
    /** UNDEAD. */
    public static final MobType f_21641_ = new MobType("undead");
    /** ARTHROPOD. */
    public static final MobType f_21642_ = new MobType("arthropod");

    private final String name;

    private MobType(String name) {
        this.name = name;
    }

    /**
     * Prints the family's name; the game's MobType keeps no name.
     */
    @Override
    public String toString() {
        return name;
    }
}
