// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.OwnableEntity: only what MelvaDex calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

/** Something with an owner. */
public interface OwnableEntity {
    /** getOwnerUUID. */
    @Nullable
    UUID m_21805_();
}
