// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu: only what MelvaDex calls.
package net.minecraft.world.inventory;

/** The player's own inventory screen; nothing is synced between processes here. */
public class InventoryMenu {
    /** broadcastChanges: client and server share the inventory, so there is nothing to send. */
    public void m_38946_() {
    }
}
