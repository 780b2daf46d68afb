// Stand-in for Minecraft 1.20.1's net.minecraft.world.InteractionResult: only what MelvaDex calls.
package net.minecraft.world;

/** The outcome of a use or interaction: SUCCESS and CONSUME act (the first also swings), PASS lets others try. */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** consumesAction: the use did something (SUCCESS or CONSUME), so nothing else is tried. */
    public boolean m_19077_() {
        return this == SUCCESS || this == CONSUME;
    }

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
