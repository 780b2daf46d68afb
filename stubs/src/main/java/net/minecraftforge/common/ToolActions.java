// Stand-in for Forge 47's net.minecraftforge.common.ToolActions: only what MelvaDex calls.
package net.minecraftforge.common;

/** The tool actions the game asks items about. */
public final class ToolActions {
    /** Digging the blocks a shovel digs. */
    public static final ToolAction SHOVEL_DIG = ToolAction.get("shovel_dig");
    /** Stripping a log with an axe. */
    public static final ToolAction AXE_STRIP = ToolAction.get("axe_strip");

    private ToolActions() {
    }
}
