// Stand-in for Forge 47's net.minecraftforge.client.settings.KeyConflictContext: only what MelvaDex calls.
package net.minecraftforge.client.settings;

/** Where a key binding is active. */
public enum KeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME
}
