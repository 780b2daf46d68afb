/*
 * Armor item shared by three sets, told apart by material through setName. The set name picks the
 * tooltip translation keys and is handed to the client renderer. Static helpers check the four
 * armor slots of any living entity against a material. GeckoLib hooks are present, but no
 * animation controllers are registered.
 */
package com.melvadex.item;

import com.melvadex.client.renderer.ArmorSetRenderer;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AureliaArmorItem extends ArmorItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AureliaArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(material, type, properties);
    }

    public String setName() {
        // REGALIA and STARLESS map to their own names; any other material falls back to
        // "aurelian".
        return m_40401_() == ModArmorMaterials.REGALIA ? "regalia"
            : m_40401_() == ModArmorMaterials.STARLESS ? "starless" : "aurelian";
    }

    public static boolean wearsFullSet(LivingEntity entity, ArmorMaterial material) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = entity.m_6844_(slot);
            // Any ArmorItem of the given material counts, not only this class. The first slot that
            // fails ends the check with false.
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40401_() != material) return false;
        }
        return true;
    }

    public static int pieces(LivingEntity entity, ArmorMaterial material) {
        int n = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = entity.m_6844_(slot);
            // Counts matching slots, giving 0 to 4.
            if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == material) n++;
        }
        return n;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String set = setName();
        // Keys are "set.melvadex." plus the set name, and the same key with ".desc" for the second
        // line.
        tooltip.add(Component.m_237115_("set.melvadex." + set).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("set.melvadex." + set + ".desc").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Nullable private ArmorSetRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // The renderer is built on first use per extension object and reused.
                // prepForRender then runs before every return.
                if (renderer == null) renderer = new ArmorSetRenderer(setName());
                renderer.prepForRender(entity, stack, slot, original);
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
