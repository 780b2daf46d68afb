// The console host of the stand-in: boots the server and client sides with the mod, lets one player join, then
// reads one action a line from standard input (see README.md). It plays the game's part; it is not Minecraft's.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ClientHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/** The host: {@link #boot()} from code (tests), {@link #main} reads actions from standard input. */
public final class Main {

    /** The vanilla constant classes, loaded at boot so that they register themselves. */
    private static final String[] VANILLA = {
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.entity.EntityType", "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.level.block.entity.BlockEntityType",
    };

    /**
     * Booted once in boot() and kept for the host's whole run; respawn and relog change the player
     * field but never this server.
     */
    public final MinecraftServer server;
    /** The player: a new object after each respawn and login, as in the game. */
    public ServerPlayer player;
    /**
     * Every line the host prints, for both host and tooltip output, goes here; boot() always
     * passes System.out.
     */
    private final PrintStream out;

    /**
     * Only boot() calls this, so a host always starts with a server that has posted its start
     * events and a player that has joined.
     */
    private Main(MinecraftServer server, ServerPlayer player, PrintStream out) {
        this.server = server;
        this.player = player;
        this.out = out;
    }

    /** Boots the host with the mod and one player in the overworld, as the game does for single-player. */
    public static Main boot() {
        PrintStream out = System.out;
        // Loading a class by name runs its static initialiser, which is how these constants
        // register; a class that is not found stops the boot with IllegalStateException instead of
        // going on with part of the vanilla content.
        for (String name : VANILLA) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The mod loads only after every vanilla class above has run, and the client side is
        // registered on the mod bus next, all before the server object exists.
        ModLoader.load();
        ClientHooks.registerClient(ModLoader.modBus());

        // The generator factory is a static field on ServerChunkCache, set before the server is
        // built, so levels it creates take their generators from WorldgenData.
        ServerChunkCache.generatorFactory = WorldgenData::generatorFor;
        MinecraftServer server = new MinecraftServer();
        // The worldgen registries (biomes, structures, structure sets) are read at start, as the game reads its datapacks.
        WorldgenData.bind(RegistryAccess.load(Main.class.getClassLoader()), Main.class.getClassLoader());
        // The server events follow the game's start order: about-to-start, then the reload
        // listeners are gathered and all run once, then commands register on the server's
        // dispatcher, then starting and started. Handlers therefore see reloaded data before
        // commands register and before the started event.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        reload.reloadAll();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        ServerPlayer player = new ServerPlayer(server, overworld, "Player");
        // The player stands at the centre of the spawn block: half a block is added to the first
        // and third coordinates, so a spawn of 3 70 -2 puts the player at 3.5, 70, -1.5.
        BlockPos spawn = overworld.m_5452_(Heightmap.Types.MOTION_BLOCKING,
                BlockPos.f_121853_);
        player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        // The player joins the server, then the client boots for that player, and only then is
        // PlayerLoggedInEvent posted, so login handlers run with the client already up.
        server.m_6846_().addPlayer(player);
        Minecraft.boot(server, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        out.println("[host] MelvaDex loaded; " + player.m_7755_().getString() + " joined "
                + overworld.m_46472_().m_135782_() + " at " + pos(player.m_20183_()));
        return new Main(server, player, out);
    }

    /**
     * Reads until end of input or a line that is exactly quit; lines are stripped first, and blank
     * ones or ones starting with # are skipped. A RuntimeException from one action, such as a bad
     * number or a missing word, is printed and the loop goes on to the next line.
     */
    public static void main(String[] args) throws Exception {
        Main host = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                host.run(line);
            } catch (RuntimeException e) {
                host.out.println("[host] error: " + e);
            }
        }
        host.stop();
    }

    /** Runs one action line, as typed at the console. */
    public void run(String line) {
        // A line starting with a slash runs as a command from the host's source, echoed first, and
        // returns at once without the flush at the end of this method.
        if (line.startsWith("/")) {
            out.println("[host] > " + line);
            server.getCommands().performPrefixedCommand(source(), line);
            return;
        }
        // Words are split on runs of whitespace and the first picks the action. A missing word
        // throws ArrayIndexOutOfBoundsException and a bad number NumberFormatException, both of
        // which main prints.
        String[] a = line.split("\\s+");
        switch (a[0]) {
            // tick and hold take 1 when the count is left out, entities takes a radius of 32, and
            // tp takes an optional fourth word naming the dimension.
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "hold" -> hold(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "wear" -> wear(a[1]);
            case "tooltip" -> tooltip();
            case "use" -> {
                // Four or more words use the block at the three numbers, so use 1 64 2
                // right-clicks the block at 1 64 2; use alone, or with fewer than three numbers,
                // right-clicks in the air.
                if (a.length >= 4) useOn(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                else use();
            }
            case "interact" -> interact(entity(a[1]));
            case "attack" -> attack(entity(a[1]));
            case "setblock" -> setblock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])), a[4]);
            case "block" -> block(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            case "tp" -> tp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), a.length > 4 ? a[4] : null);
            case "respawn" -> respawn();
            case "relog" -> relog();
            case "mine" -> mine(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            case "look" -> look(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            case "entities" -> entities(a.length > 1 ? Double.parseDouble(a[1]) : 32.0);
            case "key" -> key(a[1]);
            case "click" -> click(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            default -> out.println("[host] unknown action: " + a[0]);
        }
        // What the client sent to the server during the action reaches it before the next action.
        net.minecraftforge.network.simple.SimpleChannel.flushToServer();
    }

    /**
     * Built anew on each call from the current player field, so after tp, respawn or relog
     * commands run from the new position, level and player object.
     */
    public CommandSourceStack source() {
        return new CommandSourceStack(server, level(), player.m_20182_(), player, 4);
    }

    /**
     * Read from the player each time instead of stored, so it follows the player across tp,
     * respawn and relog; the cast expects a server-side level.
     */
    public ServerLevel level() {
        return (ServerLevel) player.m_9236_();
    }

    /**
     * Each step ticks the server and then the client once, so the client sees every server tick
     * before the next one; n of 0 or less ticks nothing and only prints the time.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            Minecraft.getInstance().clientTick();
        }
        out.println("[host] ticked " + n + "; game time " + level().m_46467_());
    }

    public void hold(String id, int count) {
        // A new stack replaces whatever was in the main hand; an unknown id throws from item()
        // before the hand changes.
        ItemStack stack = new ItemStack(item(id), count);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        out.println("[host] holding " + count + " " + id);
    }

    public void wear(String id) {
        Item item = item(id);
        // An armor item goes to the slot it reports and any other item goes on the head, replacing
        // what was there.
        EquipmentSlot slot = item instanceof ArmorItem armor ? armor.m_40402_() : EquipmentSlot.HEAD;
        player.m_8061_(slot, new ItemStack(item));
        out.println("[host] wearing " + id + " (" + slot.name().toLowerCase(Locale.ROOT) + ")");
    }

    /**
     * Prints the held stack's tooltip as the inventory shows it on hover: its name, then the lines of its
     * appendHoverText, with the client's level and the normal (not advanced) flag.
     */
    public void tooltip() {
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_()) {
            out.println("[host] nothing is held");
            return;
        }
        // Copied into an ArrayList because the item adds its lines to this list, and the list from
        // List.of rejects additions.
        List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
        // The flag supplier always returns false, so the item always gets the normal flag.
        stack.m_41720_().m_7373_(stack, Minecraft.getInstance().f_91073_, lines, () -> false);
        for (Component line : lines) out.println("[tooltip] " + line.getString());
    }

    /** Right-click in the air with the held item. */
    public void use() {
        if (heldBack("use", true)) return;
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        // The client may hold the click back before any server event; otherwise RightClickItem is
        // posted, and post returning true means a handler cancelled it, so the item is never used.
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND))) {
            out.println("[host] use: cancelled");
            return;
        }
        var result = stack.m_41682_(level(), player, InteractionHand.MAIN_HAND);
        // The main hand is set to the stack in the use's result, so an item that is consumed or
        // turned into another shows in the hand afterwards.
        player.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
        out.println("[host] use " + id(stack.m_41720_()) + ": " + result.m_19089_());
    }

    /** Right-click the block at pos with the held item: the block's use first, then the item's. */
    public void useOn(BlockPos pos) {
        if (heldBack("use", true)) return;
        ServerLevel level = level();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit))) {
            out.println("[host] use: cancelled");
            return;
        }
        BlockState state = level.m_8055_(pos);
        InteractionResult result = state.m_60664_(level, player, InteractionHand.MAIN_HAND, hit);
        // The item gets its turn only when the block's result fails m_19077_; the printed result
        // is the last one taken, while the printed id is always the block's, even when the item
        // acted.
        if (!result.m_19077_()) {
            ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
            result = stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        }
        out.println("[host] use " + id(state.m_60734_()) + " at " + pos(pos) + ": " + result);
    }

    public void interact(Entity target) {
        if (heldBack("interact", true)) return;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target))) {
            out.println("[host] interact: cancelled");
            return;
        }
        // The entity answers first; only when its result fails m_19077_ and the target is living
        // does the held stack act on it, so a non-living target prints the entity's result alone.
        InteractionResult result = target.m_6096_(player, InteractionHand.MAIN_HAND);
        if (!result.m_19077_() && target instanceof LivingEntity living) {
            result = player.m_21120_(InteractionHand.MAIN_HAND).m_41647_(player, living, InteractionHand.MAIN_HAND);
        }
        out.println("[host] interact " + describe(target) + ": " + result);
    }

    public void attack(Entity target) {
        // The death check comes before the client hook, so no click event is posted for a dead
        // player; use and interact make no such check.
        if (player.m_21224_()) {
            out.println("[host] the player is dead");
            return;
        }
        if (heldBack("attack", false)) return;
        player.m_5706_(target);
        out.println("[host] attack " + describe(target));
    }

    public void setblock(BlockPos pos, String id) {
        // An id without a namespace gets minecraft:, so stone and minecraft:stone name the same
        // block; an unknown block prints and changes nothing, unlike item(), which throws.
        Block block = ForgeRegistries.BLOCKS.getValue(rl(id));
        if (block == null) {
            out.println("[host] no block " + id);
            return;
        }
        level().m_46597_(pos, block.m_49966_());
        out.println("[host] set " + pos(pos) + " to " + id);
    }

    public void block(BlockPos pos) {
        BlockState state = level().m_8055_(pos);
        BlockEntity be = level().m_7702_(pos);
        // A position without a block entity prints the state alone; otherwise the tag taken from
        // the block entity follows it.
        CompoundTag nbt = be == null ? null : be.m_187482_();
        out.println("[host] " + pos(pos) + ": " + state + (nbt == null ? "" : " " + nbt));
    }

    public void tp(double x, double y, double z, String dimension) {
        // With no dimension the player stays in its current level; a dimension id without a
        // namespace gets minecraft:, so the_nether means minecraft:the_nether. An id the server
        // has no level for prints and returns before the player moves.
        ServerLevel to = dimension == null ? level()
                : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl(dimension)));
        if (to == null) {
            out.println("[host] no dimension " + dimension);
            return;
        }
        player.m_8999_(to, x, y, z, player.m_146908_(), player.m_146909_());
        out.println("[host] at " + pos(player.m_20183_()) + " in " + to.m_46472_().m_135782_());
    }

    /**
     * Presses Respawn on the death screen: a new player object takes the dead one's place (PlayerList.respawn,
     * which posts PlayerEvent.Clone), the client gets it, then PlayerRespawnEvent is posted.
     */
    public void respawn() {
        // Only a dead player can respawn. The field is replaced before the client boots, so the
        // client and every later action use the new object.
        if (!player.m_21224_()) {
            out.println("[host] the player is alive");
            return;
        }
        player = server.m_6846_().respawn(player);
        Minecraft.boot(server, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        out.println("[host] respawned at " + pos(player.m_20183_()) + " in " + level().m_46472_().m_135782_());
    }

    /**
     * Logs the player out (PlayerLoggedOutEvent; its data saved; it leaves its level; the client leaves the
     * world) and in again: a new player object from the saved data joins its level (EntityJoinLevelEvent),
     * the client joins, then PlayerLoggedInEvent is posted.
     */
    public void relog() {
        ServerPlayer old = player;
        // The old object is kept only for the two values passed to login; the client leaves before
        // login and boots after it, so no client runs while the new player is made.
        server.m_6846_().remove(old);
        Minecraft.leave();
        player = server.m_6846_().login(server, old.m_20148_(), old.m_6302_());
        Minecraft.boot(server, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        out.println("[host] logged out and in again at " + pos(player.m_20183_()) + " in " + level().m_46472_().m_135782_());
    }

    /**
     * Mines the block at pos as the player does: the block's attack (left click), then, unless that removed it
     * or it cannot be broken (hardness below 0, for a player not in creative), BlockEvent.BreakEvent; the
     * block breaks unless that was cancelled.
     */
    public void mine(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.m_8055_(pos);
        String what = id(state.m_60734_()) + " at " + pos(pos);
        // An empty position stops before any attack. The state is read again after the attack
        // because the attack may have changed or removed the block, and the later checks use that
        // new state, while the printed id is the one from before the blow.
        if (state.m_60795_()) {
            out.println("[host] mine: no block at " + pos(pos));
            return;
        }
        state.m_60686_(level, pos, player);
        state = level.m_8055_(pos);
        if (state.m_60795_()) {
            out.println("[host] mine " + what + ": gone at the blow");
        } else if (!player.m_7500_() && state.m_60800_(level, pos) < 0) {
            out.println("[host] mine " + what + ": unbreakable");
        } else if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            out.println("[host] mine " + what + ": cancelled");
        } else {
            level.m_7471_(pos, false);
            out.println("[host] mine " + what + ": broken");
        }
    }

    public void look(float yaw, float pitch) {
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        out.println("[host] looking " + yaw + " " + pitch);
    }

    public void entities(double radius) {
        List<Entity> near = new ArrayList<>(level().m_6249_(player, player.m_20191_().m_82400_(radius), e -> true));
        // The count line casts the radius to int, so a radius of 2.9 prints as 2, though the
        // search used 2.9.
        out.println("[host] " + near.size() + " entities within " + (int) radius);
        for (Entity e : near) out.println("[host]   " + describe(e));
    }

    public void key(String name) {
        // An unknown name is reported, but one client tick runs either way, without a server tick.
        out.println("[host] key " + name + (KeyMapping.press(name) ? "" : ": no such mapping"));
        Minecraft.getInstance().clientTick();
    }

    public void click(double x, double y) {
        var screen = Minecraft.getInstance().f_91080_;
        if (screen == null) {
            out.println("[host] no screen is open");
            return;
        }
        // As in the game, the screen has seen the mouse there and drawn a frame before the click lands.
        screen.m_94757_(x, y);
        screen.m_88315_(new GuiGraphics(screen.f_96543_, screen.f_96544_), (int) x, (int) y, 0F);
        out.println("[host] click " + x + " " + y + ": " + screen.m_6375_(x, y, 0));
        // And the game goes on drawing frames after it: the screen then open draws one.
        var after = Minecraft.getInstance().f_91080_;
        // The screen is looked up again because the click may have closed it or opened another;
        // when none is open after the click, no frame is drawn.
        if (after != null) after.m_88315_(new GuiGraphics(after.f_96543_, after.f_96544_), (int) x, (int) y, 0F);
    }

    public void stop() {
        // Logout is posted before the stopping and stopped events, so logout handlers run while
        // the server has not yet reported stopping.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        out.println("[host] stopped");
    }

    private Entity entity(String id) {
        // The argument is the numeric entity id that entities prints; a non-number throws
        // NumberFormatException, and an id not found in the player's current level throws
        // IllegalArgumentException.
        Entity e = level().m_6815_(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("no entity " + id);
        return e;
    }

    /** The client posts the use or attack click (InteractionKeyMappingTriggered) first; true when it held it back. */
    private boolean heldBack(String action, boolean use) {
        var options = Minecraft.getInstance().f_91066_;
        // A use passes 1 and options.f_92095_, an attack 0 and options.f_92096_; only a cancelled
        // result holds the action back.
        if (!ClientHooks.onClickInput(use ? 1 : 0, use ? options.f_92095_ : options.f_92096_, InteractionHand.MAIN_HAND)
                .isCanceled()) return false;
        out.println("[host] " + action + ": held back by the client");
        return true;
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(rl(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        return item;
    }

    private static ResourceLocation rl(String id) {
        // Text with a colon is parsed as given: :stone keeps its leading colon, and as the colon
        // comes first ResourceLocation still gives it the minecraft namespace. Characters an id
        // may not have throw IllegalArgumentException.
        return ResourceLocation.parse(id.contains(":") ? id : "minecraft:" + id);
    }

    private static String id(Item item) {
        // String.valueOf prints the text null, instead of throwing, should the registry give null
        // for the item.
        return String.valueOf(ForgeRegistries.ITEMS.getKey(item));
    }

    private static String id(Block block) {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(block));
    }

    private static String pos(BlockPos p) {
        // The three coordinates are separated by single spaces with no brackets, the same shape
        // that setblock, block and mine read back.
        return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
    }

    private static String describe(Entity e) {
        // Locale.ROOT keeps a dot as the decimal sign whatever the system locale; living entities
        // add health and maximum with one decimal, so 7.5 of 20 prints health 7.5/20.0.
        String health = e instanceof LivingEntity l ? String.format(Locale.ROOT, " health %.1f/%.1f", l.m_21223_(), l.m_21233_()) : "";
        return e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + " at "
                + String.format(Locale.ROOT, "%.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_()) + health;
    }
}
