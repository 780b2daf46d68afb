// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.entity.EntityTypeTest: only what MelvaDex calls.
package net.minecraft.world.level.entity;

/** Picks entities of a kind. */
@FunctionalInterface
public interface EntityTypeTest<B, T extends B> {
    /** forClass: the entities that are instances of {@code type}. */
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return entity -> type.isInstance(entity) ? type.cast(entity) : null;
    }

    /** tryCast: the entity as T, or null. */
    T m_141992_(B entity);
}
