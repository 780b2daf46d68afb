// Stand-in for Forge 47's net.minecraftforge.client.ClientHooks: the host's client registration step (CONTRACT.md).
package net.minecraftforge.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fires the client registration events on the mod bus, in the game's order, and keeps what they register:
 * key mappings (by name, in KeyMapping), particle providers (in the particle engine), sky effects (in
 * DimensionSpecialEffects), renderer providers, colour handlers and HUD overlays (here). Client reload
 * listeners then run over the classpath's assets.
 */
public final class ClientHooks {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS =
            new LinkedHashMap<>();
    private static final Map<Block, BlockColor> BLOCK_COLORS = new LinkedHashMap<>();
    private static final Map<ItemLike, ItemColor> ITEM_COLORS = new LinkedHashMap<>();
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private ClientHooks() {
    }

    /** Posts the client registration events on the mod bus (after the mod is constructed). */
    public static void registerClient(IEventBus modBus) {
        Minecraft minecraft = Minecraft.m_91087_();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        KEY_MAPPINGS.addAll(keys.getMappings());
        modBus.post(new RegisterParticleProvidersEvent());
        RegisterClientReloadListenersEvent reloads = new RegisterClientReloadListenersEvent();
        modBus.post(reloads);
        RegisterColorHandlersEvent.Block blockColors = new RegisterColorHandlersEvent.Block();
        modBus.post(blockColors);
        BLOCK_COLORS.putAll(blockColors.getColors());
        RegisterColorHandlersEvent.Item itemColors = new RegisterColorHandlersEvent.Item();
        modBus.post(itemColors);
        ITEM_COLORS.putAll(itemColors.getColors());
        modBus.post(new RegisterShadersEvent(minecraft.m_91098_()));
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        ENTITY_RENDERERS.putAll(renderers.getEntityRenderers());
        BLOCK_ENTITY_RENDERERS.putAll(renderers.getBlockEntityRenderers());
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        String modId = context == null ? "minecraft" : context.getModId();
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent(modId);
        modBus.post(overlays);
        OVERLAYS.addAll(overlays.getOverlays());
        modBus.post(new RegisterDimensionSpecialEffectsEvent());
        modBus.post(new ModelEvent.RegisterAdditional());
        for (PreparableReloadListener listener : reloads.getListeners()) {
            try {
                listener.reloadNow(minecraft.m_91098_());
            } catch (LinkageError e) {
                // A listener that calls OpenGL itself: there is no GL here, so its drawing part is skipped.
                System.out.println("[host] client reload: drawing skipped, no OpenGL here (" + e.getMessage() + ")");
            }
        }
    }

    /**
     * onClickInput: the use (button 1) or attack (button 0) key is about to act; the event is posted and
     * returned, and a cancelled one stops the click.
     */
    public static InputEvent.InteractionKeyMappingTriggered onClickInput(int button, KeyMapping keyMapping,
            InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event =
                new InputEvent.InteractionKeyMappingTriggered(button, keyMapping, hand);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** The entity renderer providers registered, by entity type. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() {
        return Collections.unmodifiableMap(ENTITY_RENDERERS);
    }

    /** The block entity renderer providers registered, by block entity type. */
    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() {
        return Collections.unmodifiableMap(BLOCK_ENTITY_RENDERERS);
    }

    /** The block tint handlers registered. */
    public static Map<Block, BlockColor> blockColors() {
        return Collections.unmodifiableMap(BLOCK_COLORS);
    }

    /** The item tint handlers registered. */
    public static Map<ItemLike, ItemColor> itemColors() {
        return Collections.unmodifiableMap(ITEM_COLORS);
    }

    /** The key mappings registered (as Forge adds them to the options' key list). */
    public static List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(KEY_MAPPINGS);
    }

    /** The HUD overlays registered, in drawing order. */
    public static List<NamedGuiOverlay> overlays() {
        return Collections.unmodifiableList(OVERLAYS);
    }
}
