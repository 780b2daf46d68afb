// Stand-in for Forge 47's net.minecraftforge.client.event.InputEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Input events. */
public abstract class InputEvent extends Event {
    /** The use, attack or pick key is about to act; cancelling stops it (and the swing when asked). */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public InteractionHand getHand() {
            return hand;
        }

        public void setSwingHand(boolean value) {
            // Never read here. In the game, a cancelled event swings the hand only while this is
            // true.
            this.handSwing = value;
        }

    }
}
