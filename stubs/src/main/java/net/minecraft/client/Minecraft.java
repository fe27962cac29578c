// Stand-in for Minecraft's Minecraft (the client): the player, level, screen, options and renderers, with a host
// tick and frame (no window, no render loop).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /** What the crosshair points at; the host sets it. */
    public HitResult hitResult;
    private final Window window = new Window();
    private final ItemColors itemColors = new ItemColors();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher =
            new BlockEntityRenderDispatcher(font, entityModels);
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager, itemColors,
            new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(options, font, itemRenderer, modelManager, entityModels);
    private ClientPacketListener connection;

    /** Host side: the client is made once, by standin.StandInClient. */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // Null just closes the screen here; the real client opens the title screen when no level
        // is loaded.
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Host side: joins a world with the given level and player; posts ClientPlayerNetworkEvent.LoggingIn. */
    public void joinWorld(ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.connection = connection;
        this.level = level;
        this.player = player;
        connection.setLevel(level);
        gameMode = new MultiPlayerGameMode(this, connection);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(gameMode, player));
    }

    /** Leaves the world: posts ClientPlayerNetworkEvent.LoggingOut and drops the player, level and screen. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(gameMode, player));
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        connection = null;
        hitResult = null;
    }

    /** One client tick: ClientTickEvent.Pre, the screen or the attack key, the level's entities, then Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        else if (player != null) {
            while (options.keyAttack.consumeClick()) startAttack();
            continueAttack(options.keyAttack.isDown());
        }
        // The level ticks even while a screen is open; the real client stops it while the game is
        // paused.
        if (level != null) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The attack key was pressed: attacks the entity under the crosshair and swings. */
    public boolean startAttack() {
        if (player == null || gameMode == null) return false;
        var event = new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
            return false;
        }
        boolean hit = false;
        // Only entities are attacked; a block hit just swings here, where the real client starts
        // breaking the block.
        if (hitResult instanceof EntityHitResult entityHit) {
            gameMode.attack(player, entityHit.getEntity());
            hit = true;
        }
        player.swing(InteractionHand.MAIN_HAND);
        return hit;
    }

    /** The attack key is held: keeps swinging at the block under the crosshair (mining is not rebuilt). */
    public void continueAttack(boolean held) {
        if (held && player != null && hitResult instanceof BlockHitResult blockHit
                && blockHit.getType() == HitResult.Type.BLOCK)
            player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * Host side: draws one frame into a fresh GuiGraphics and returns it for reading back: the HUD when in a
     * world, then the open screen between ScreenEvent.Render.Pre and Post.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY, float partialTick) {
        GuiGraphics graphics = new GuiGraphics(this, MultiBufferSource.immediate());
        if (level != null) gui.render(graphics, partialTick);
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick))
                    .isCanceled())
                screen.render(graphics, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
        }
        graphics.flush();
        return graphics;
    }
}
