// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.ForgeGui: only what MelvaDex calls.
package net.minecraftforge.client.gui.overlay;

/** The HUD that draws the overlays. */
public class ForgeGui {
}
