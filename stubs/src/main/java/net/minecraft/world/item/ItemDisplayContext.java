// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemDisplayContext: only what MelvaDex calls.
package net.minecraft.world.item;

/** Where an item is being rendered (renderers receive it; nothing is drawn here). */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    HEAD,
    GUI,
    GROUND,
    FIXED
}
