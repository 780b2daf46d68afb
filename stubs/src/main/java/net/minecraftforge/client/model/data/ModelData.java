// Stand-in for Forge 47's net.minecraftforge.client.model.data.ModelData: only what MelvaDex calls.
package net.minecraftforge.client.model.data;

/** Extra data a block entity hands its model (none here). */
public final class ModelData {
    /** EMPTY. */
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
