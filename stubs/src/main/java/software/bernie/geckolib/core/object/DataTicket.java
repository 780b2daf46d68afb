// Stand-in for GeckoLib 4's software.bernie.geckolib.core.object.DataTicket: only what MelvaDex calls.
package software.bernie.geckolib.core.object;

/** A typed key for data attached to an animation state. */
public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() {
        return id;
    }

    public Class<? extends D> objectType() {
        return objectType;
    }
}
