// Stand-in for Forge 47's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: only what MelvaDex calls.
package net.minecraftforge.fml.event.lifecycle;

/** Fired on the mod bus after common setup, for the client side. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
