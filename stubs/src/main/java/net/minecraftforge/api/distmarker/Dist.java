// Stand-in for Forge 47's net.minecraftforge.api.distmarker.Dist: only what MelvaDex calls.
package net.minecraftforge.api.distmarker;

/** The physical side. The host plays both sides in one process, so both are "on". */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
