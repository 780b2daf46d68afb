// Stand-in for GeckoLib 4's software.bernie.geckolib.constant.DataTickets: only what MelvaDex calls.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;

/** The data tickets GeckoLib fills. */
public final class DataTickets {
    /** The entity's head yaw and pitch, sitting and child flags. */
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA =
            new DataTicket<>("entity_model_data", EntityModelData.class);

    private DataTickets() {
    }
}
