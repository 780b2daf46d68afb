// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities: only what MelvaDex calls.
package net.minecraft.world.entity.player;

/** What a player may do: creative flags. */
public class Abilities {
    /** invulnerable. */
    public boolean f_35934_;
    /** instabuild: creative (items are not used up). */
    public boolean f_35937_;
}
