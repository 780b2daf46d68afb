// Stand-in for GeckoLib 4's software.bernie.geckolib.core.object.PlayState: only what MelvaDex calls.
package software.bernie.geckolib.core.object;

/** What a controller's state handler answers: keep playing, or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
