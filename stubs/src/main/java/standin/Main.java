// Stand-in host's example start: single player with the mod, one player, chat commands from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Usage: Main <datapack folder> <item id, e.g. minecraft:iron_ingot>. Loads the mod (client and
 * server side), starts the server on the datapack folder, lets one player join holding the item,
 * and runs each line of standard input as that player's chat command, printing what it was told.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Main <datapack folder> <item id>");
            System.exit(2);
        }
        StandInLoader.load(net.neoforged.api.distmarker.Dist.CLIENT);
        ResourceLocation itemId = ResourceLocation.parse(args[1]);
        Item item = BuiltInRegistries.ITEM.getOptional(itemId)
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + itemId));
        StandInServer server = new StandInServer(List.of(Path.of(args[0])), false);
        server.start();
        try {
            // The single-player owner may use every command, as with cheats allowed.
            ServerPlayer player = server.join("Player", 4);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            server.tick();
            int seen = player.receivedMessages().size();
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                if (line.isBlank()) continue;
                int result = server.runCommand(player, line.strip());
                server.tick();
                List<Component> messages = player.receivedMessages();
                for (Component message : messages.subList(seen, messages.size())) System.out.println(message.getString());
                if (result == 0 && messages.size() == seen) System.out.println("(command failed)");
                seen = messages.size();
                System.out.flush();
            }
        } finally {
            server.stop();
        }
    }
}
