/*
 * Wires the mod's subsystems onto the mod event bus at construction and then drives the server
 * lifecycle. Before a server starts, it reloads the material and part rules and runs the material,
 * behavior and ingredient analyses, reporting each stage through LoadingProgress. After the server
 * stops, it clears those cached results. It also registers a /calrobex command: reload re-reads
 * the rules and refreshes open crafting grids, and analyze prints the held item's material
 * properties. Startup and the reload command share reloadRules.
 */
package dev.calrobex;

import dev.calrobex.analysis.LoadingProgress;
import dev.calrobex.analysis.MaterialAnalysis;
import dev.calrobex.analysis.MaterialNetwork;
import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.analysis.MaterialRules;
import dev.calrobex.effects.BehaviorAnalysis;
import dev.calrobex.effects.BehaviorCatalog;
import dev.calrobex.effects.BehaviorEvents;
import dev.calrobex.effects.ExpandedMechanics;
import dev.calrobex.effects.FlightControls;
import dev.calrobex.effects.IngredientBehaviors;
import dev.calrobex.parts.PartRules;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.CraftyMenu;
import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotTable;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@Mod(Calrobex.MOD_ID)
@EventBusSubscriber(modid = Calrobex.MOD_ID)
public final class Calrobex {
    public static final String MOD_ID = "calrobex";

    /**
     * RegisterCommandsEvent is a game event rather than a mod-bus event, so its listener goes on
     * NeoForge.EVENT_BUS instead of the bus passed in here.
     */
    public Calrobex(IEventBus bus, ModContainer container) {
        CraftyStart.register(bus, container);
        FlightControls.register(bus);
        ExpandedMechanics.register(bus);
        VisualParts.register(bus);
        CraftyTable.register(bus);
        HotTable.register(bus);
        BehaviorCatalog.register(bus);
        MaterialNetwork.register(bus);
        NeoForge.EVENT_BUS.addListener(this::commands);
    }

    /**
     * Both rule sets are read before either is installed, so an IOException from either read
     * leaves the material and part rules already installed untouched.
     */
    private static void reloadRules() throws IOException {
        Map<String, String> material = MaterialRules.read();
        Map<String, PartRules.Definition> parts = PartRules.read();
        MaterialRules.install(material);
        PartRules.install(parts);
    }

    /**
     * Any failure is wrapped in an unchecked exception so it escapes the start event.
     * releaseWorldData runs only after both preparation passes succeed, and finally closes the
     * progress display on every path.
     */
    @SubscribeEvent
    public static void starting(ServerAboutToStartEvent event) {
        try {
            reloadRules();
            LoadingProgress.begin(1, "Reading world and recipes", 0);
            MaterialAnalysis analysis = MaterialAnalysis.get(event.getServer());
            LoadingProgress.begin(6, "Discovering material abilities",
                    BuiltInRegistries.ITEM.size());
            BehaviorAnalysis.prepare(event.getServer());
            LoadingProgress.begin(7, "Preparing food and animal lures",
                    BuiltInRegistries.ITEM.size());
            IngredientBehaviors.prepare(event.getServer());
            analysis.releaseWorldData();
        } catch (Exception exception) {
            throw new IllegalStateException("Could not prepare Calrobex materials", exception);
        } finally {
            LoadingProgress.finish();
        }
    }

    /**
     * Finishing progress again covers a start that ended abnormally. The static caches are cleared
     * so the next server started in this process rebuilds them from scratch.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        LoadingProgress.finish();
        BehaviorAnalysis.clear();
        BehaviorEvents.clear();
        IngredientBehaviors.clear();
        MaterialProperties.clear();
        MaterialAnalysis.clear(event.getServer());
    }

    private void commands(RegisterCommandsEvent event) {
        // Only reload requires permission level 2; analyze is open to any player source.
        event.getDispatcher().register(Commands.literal("calrobex")
                .then(Commands.literal("reload").requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            try {
                                reloadRules();
                                // New rules reach already-open tables because each player whose
                                // open menu is a CraftyMenu gets slotsChanged on its grid, which
                                // recomputes the result with the installed rules.
                                MaterialAnalysis.get(context.getSource().getServer())
                                        .tuningChanged("stackingFloor");
                                MaterialNetwork.sync();
                                for (ServerPlayer player : context.getSource().getServer()
                                        .getPlayerList().getPlayers())
                                    if (player.containerMenu instanceof CraftyMenu menu)
                                        menu.slotsChanged(menu.grid);
                                context.getSource().sendSuccess(() -> Component.literal(
                                                "Reloaded material equations and part shapes. Newly crafted parts use these rules."),
                                        true);
                                // The return value follows the Brigadier convention of 1 for
                                // success and 0 for failure, and the failure message includes the
                                // exception's message.
                                return 1;
                            } catch (Exception exception) {
                                context.getSource().sendFailure(Component
                                        .literal("Could not reload Calrobex: "
                                                + exception.getMessage()));
                                return 0;
                            }
                        }))
                .then(Commands.literal("analyze").executes(context -> {
                    // getPlayerOrException throws for non-player sources such as the console, so
                    // analyze works only for players. An empty main hand returns 0 with no
                    // message.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    if (player.getMainHandItem().isEmpty()) return 0;
                    // Items the mod crafted as materials carry stored stats, which PartStats
                    // reads. Any other item is analyzed live against the running server.
                    MaterialProperties properties = VisualParts.isMaterialItem(player.getMainHandItem().getItem()) ?
                            PartStats.properties(player.getMainHandItem()) :
                            MaterialProperties.of(player.getMainHandItem(), player.server);
                    // Each property name produces one line with one decimal, formatted in
                    // Locale.ROOT so the separator is always a dot. The flags then follow as one
                    // sorted, comma-joined line.
                    for (String name : MaterialProperties.NAMES)
                        context.getSource().sendSuccess(
                                () -> Component.literal(name + ": " + String.format(
                                        Locale.ROOT, "%.1f", properties.get(name))), false);
                    context.getSource().sendSuccess(() -> Component
                            .literal(String.join(", ", properties.flags().stream().sorted().toList())),
                            false);
                    return 1;
                })));
    }
}
