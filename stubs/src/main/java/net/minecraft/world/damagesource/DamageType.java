// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageType: only what MelvaDex calls.
package net.minecraft.world.damagesource;

/**
 * A kind of damage as the damage_type registry holds it (CONTRACT.md: built from the JSON's message_id and
 * exhaustion).
 */
public record DamageType(String msgId, float exhaustion) {
}
