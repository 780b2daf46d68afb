// Stand-in for Forge 47's net.minecraftforge.client.event.RenderHighlightEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** The outline of what the crosshair targets; cancelling hides it. */
@Cancelable
public abstract class RenderHighlightEvent extends Event {
    private final Camera camera;

    protected RenderHighlightEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /** A block's outline. */
    @Cancelable
    public static class Block extends RenderHighlightEvent {
        private final BlockHitResult target;

        public Block(Camera camera, BlockHitResult target) {
            super(camera);
            this.target = target;
        }

        public BlockHitResult getTarget() {
            return target;
        }
    }
}
