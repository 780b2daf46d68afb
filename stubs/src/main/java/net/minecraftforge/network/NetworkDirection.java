// Stand-in for Forge 47's net.minecraftforge.network.NetworkDirection: only what MelvaDex calls.
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

/** Which way a message goes during play. */
public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.SERVER),
    PLAY_TO_CLIENT(LogicalSide.CLIENT);

    private final LogicalSide receptionSide;

    NetworkDirection(LogicalSide receptionSide) {
        this.receptionSide = receptionSide;
    }

    /** The side that handles the message. */
    public LogicalSide getReceptionSide() {
        return receptionSide;
    }
}
