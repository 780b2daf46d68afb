// Stand-in for GeckoLib 4's software.bernie.geckolib.renderer.GeoArmorRenderer: only what MelvaDex calls.
package software.bernie.geckolib.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A GeckoLib armour piece worn as a humanoid model: each frame {@link #prepForRender} takes the wearer, stack,
 * slot and body model; the bones then follow the body parts. Nothing is drawn.
 */
@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    @Nullable
    protected T animatable;
    @Nullable
    protected HumanoidModel<?> baseModel;
    @Nullable
    protected Entity currentEntity;
    @Nullable
    protected ItemStack currentStack;
    @Nullable
    protected EquipmentSlot currentSlot;
    @Nullable
    protected GeoBone head;
    @Nullable
    protected GeoBone body;
    @Nullable
    protected GeoBone rightArm;
    @Nullable
    protected GeoBone leftArm;
    @Nullable
    protected GeoBone rightLeg;
    @Nullable
    protected GeoBone leftLeg;
    @Nullable
    protected GeoBone rightBoot;
    @Nullable
    protected GeoBone leftBoot;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(new ModelPart(Map.of()));
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    @Nullable
    public T getAnimatable() {
        return animatable;
    }

    public GeoArmorRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    /** Takes the wearer, stack, slot and body model for this frame, then poses the bones for the slot. */
    @SuppressWarnings("unchecked")
    public void prepForRender(@Nullable Entity entity, ItemStack stack, @Nullable EquipmentSlot slot,
            @Nullable HumanoidModel<?> baseModel) {
        if (entity == null || slot == null || baseModel == null) {
            return;
        }
        this.baseModel = baseModel;
        this.currentEntity = entity;
        this.currentStack = stack;
        this.animatable = (T) stack.m_41720_();
        this.currentSlot = slot;
        // GeckoLib's prepForRender only stores the fields above and leaves the bone lookup, base
        // transforms and slot visibility to its render pass, whereas this stub does all three
        // here, so the geometry must already be loaded or getBakedModel throws.
        grabRelevantBones(model.getBakedModel(model.getModelResource(animatable)));
        applyBaseTransformations(baseModel);
        applyBoneVisibilityBySlot(slot);
    }

    /** Looks up the bones the armour follows the body with. */
    protected void grabRelevantBones(BakedGeoModel bakedModel) {
        this.head = model.getBone("armorHead").orElse(null);
        this.body = model.getBone("armorBody").orElse(null);
        this.rightArm = model.getBone("armorRightArm").orElse(null);
        this.leftArm = model.getBone("armorLeftArm").orElse(null);
        this.rightLeg = model.getBone("armorRightLeg").orElse(null);
        this.leftLeg = model.getBone("armorLeftLeg").orElse(null);
        this.rightBoot = model.getBone("armorRightBoot").orElse(null);
        this.leftBoot = model.getBone("armorLeftBoot").orElse(null);
    }

    /** Copies the body model's visibility onto this model's parts. */
    protected void applyBaseTransformations(HumanoidModel<?> baseModel) {
        // Only the parts' visibility is copied and no armour bone is moved, whereas GeckoLib
        // matches each armour bone's rotation and position to the body model's matching part.
        this.f_102808_.f_104207_ = baseModel.f_102808_.f_104207_;
        this.f_102810_.f_104207_ = baseModel.f_102810_.f_104207_;
        this.f_102811_.f_104207_ = baseModel.f_102811_.f_104207_;
        this.f_102812_.f_104207_ = baseModel.f_102812_.f_104207_;
        this.f_102813_.f_104207_ = baseModel.f_102813_.f_104207_;
        this.f_102814_.f_104207_ = baseModel.f_102814_.f_104207_;
    }

    /** Shows only the bones of the slot being drawn. */
    protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot) {
        setAllBonesVisible(false);
        switch (currentSlot) {
            case HEAD -> setBoneVisible(head, true);
            case CHEST -> {
                setBoneVisible(body, true);
                setBoneVisible(rightArm, true);
                setBoneVisible(leftArm, true);
            }
            case LEGS -> {
                setBoneVisible(rightLeg, true);
                setBoneVisible(leftLeg, true);
            }
            case FEET -> {
                setBoneVisible(rightBoot, true);
                setBoneVisible(leftBoot, true);
            }
            default -> {
            }
        }
    }

    protected void setAllBonesVisible(boolean visible) {
        setBoneVisible(head, visible);
        setBoneVisible(body, visible);
        setBoneVisible(rightArm, visible);
        setBoneVisible(leftArm, visible);
        setBoneVisible(rightLeg, visible);
        setBoneVisible(leftLeg, visible);
        setBoneVisible(rightBoot, visible);
        setBoneVisible(leftBoot, visible);
    }

    protected void setBoneVisible(@Nullable GeoBone bone, boolean visible) {
        if (bone != null) {
            bone.setHidden(!visible);
        }
    }
}
