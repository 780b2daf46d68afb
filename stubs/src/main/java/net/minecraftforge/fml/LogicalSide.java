// Stand-in for Forge 47's net.minecraftforge.fml.LogicalSide: the side an event or a context runs on.
package net.minecraftforge.fml;

/** The logical side: the client's thread or the server's. */
public enum LogicalSide {
    CLIENT,
    SERVER
}
