package dev.calrobex;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.StandInLoader;
import standin.StandInServer;

/** The stand-in host as the tests share it: the mod loaded once, one running server per JVM. */
public final class Host {
    private static StandInServer server;

    private Host() {
    }

    /**
     * Synchronized so parallel tests share one server. A stopped server, as StartTest leaves, is
     * replaced.
     */
    public static synchronized StandInServer server() {
        StandInLoader.loadServer();
        if (server == null || !server.isRunning()) {
            server = new StandInServer(List.of(), false);
            server.start();
        }
        return server;
    }

    public static ServerPlayer player(String name) {
        // Permission level 0 and an empty inventory, so item counts start from zero.
        var player = server().join(name, 0);
        player.getInventory().clearContent();
        return player;
    }

    /** Places the block in front of the player and right-clicks it with an empty hand, as the game does. */
    public static InteractionResult use(ServerPlayer player, Block block, BlockPos pos) {
        var level = server().overworld();
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, block.defaultBlockState(), 3);
        // Goes through the game's item-use path with an empty stack, so the block's useWithoutItem
        // runs.
        return player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
