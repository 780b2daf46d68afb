package com.melvadex.server;

import com.melvadex.item.WeaponSkills;
import com.melvadex.network.ActionPacket;
import com.melvadex.story.Conversations;
import com.melvadex.world.ShrineManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server end of client actions: each {@link ActionPacket} is dispatched by its action
 * number to the server-side logic that handles it.
 */
public final class ServerActions {

    private ServerActions() {}

    /**
     * The action number is the contract with the client. Cases match by value, so listing 3 after
     * 8 changes nothing. 4 and 6 have no handler and fall to the default.
     */
    public static void handle(ServerPlayer player, ActionPacket packet) {
        String shrine = packet.data().m_128461_("Shrine");

        switch (packet.action()) {
            // Rest at the shrine.
            case 0 -> ShrineManager.restAt(player, shrine);

            // Travel from this shrine to the chosen target.
            case 1 -> ShrineManager.travel(player, shrine,
                    packet.data().m_128461_("Target"));

            // Return home from this shrine.
            case 2 -> ShrineManager.returnHome(player, shrine);

            // Attune to the shrine.
            case 5 -> ShrineManager.attune(player, shrine);

            // A conversation reply.
            case 7 -> Conversations.reply(player, packet.arg(), packet.data());

            // Open the journal.
            case 8 -> Conversations.openJournal(player);

            // Use the skill of the weapon in hand.
            case 3 -> WeaponSkills.trigger(player);

            // Unrecognised numbers are dropped silently; the player gets no reply or error.
            default -> { /* unknown actions are ignored */ }
        }
    }
}
