/*
 * Checks how made items look on the client, with a resource pack giving iron and gold ingots
 * one-colour textures. A two-material pickaxe and a loose part must carry the right tints. Every
 * mod item needs a real model, and made items need tinted quads. The arrow, rope dart and shield
 * renderers must draw in the material colours.
 */
package dev.calrobex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.calrobex.Host;
import dev.calrobex.parts.MaterialArrow;
import dev.calrobex.parts.RopeDartHook;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.CraftyMenu;
import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotTable;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

class LooksTest {
    /**
     * Opaque ARGB colours for the two ingot textures; tint results are compared with them exactly.
     */
    private static final int IRON = 0xFFB4B4C8, GOLD = 0xFFF0C828;

    /** A resource pack giving the item a flat model with a one-colour texture. */
    private static void texture(Path pack, String item, int argb) throws IOException {
        // Replaces the item's model with a flat generated one whose only layer is the new texture.
        var models = Files.createDirectories(pack.resolve("assets/minecraft/models/item"));
        Files.writeString(models.resolve(item + ".json"),
                "{\"parent\": \"item/generated\", \"textures\": {\"layer0\": \"minecraft:item/" + item + "\"}}");
        var image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        // i runs from 0 to 15, with i % 4 as the column and i / 4 as the row, so every pixel of
        // the 4 by 4 image gets the given colour.
        for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, argb);
        ImageIO.write(image, "png", Files.createDirectories(pack.resolve("assets/minecraft/textures/item")).resolve(item + ".png").toFile());
    }

    /**
     * Returns the distinct colours of the vertices buffered under the entity cutout render type
     * for the texture, so a texture drawn in one colour gives a list of one; the buffers are not
     * cleared between renders in a test.
     */
    private static List<Integer> colors(MultiBufferSource.BufferSource buffers, String texture) {
        return buffers.buffers().get(RenderType.entityCutoutNoCull(ResourceLocation.parse(texture))).vertices().stream()
                .map(vertex -> vertex.color()).distinct().toList();
    }

    @TempDir
    static Path pack;

    /** Gives iron and gold ingots a texture of one colour each, from a resource pack, as a resource reload does. */
    @BeforeAll
    static void textures() throws IOException {
        LocalClient.join("Painter");
        texture(pack, "iron_ingot", IRON);
        texture(pack, "gold_ingot", GOLD);
        StandInClient.reloadResources(pack);
    }

    @Test
    void partsOfTwoMaterialsGetTheirOwnTints() {
        var player = LocalClient.join("Painter");
        Host.use(player, CraftyTable.BLOCK.get(), new BlockPos(4, 64, -4));
        var menu = (CraftyMenu) player.containerMenu;
        var head = LocalClient.make(menu, player, "pickhead", Items.IRON_INGOT);
        var handle = LocalClient.make(menu, player, "toolhandle", Items.GOLD_INGOT);
        // The grid is five slots wide and starts at slot 1, with slot = 1 + x + y * 5, so slot 1
        // is the top left cell and slot 13 is x 2, y 2, the centre.
        menu.getSlot(1).set(head);
        // A copy goes into the grid so that handle itself remains a loose part for the last check.
        menu.getSlot(13).set(handle.copy());
        var tool = LocalClient.take(menu, player);
        var colors = Minecraft.getInstance().getItemColors();
        // Tint index 0 takes the head's material, index 3 the handle's, and index 9 is the opaque
        // black outline.
        assertEquals(IRON, colors.getColor(tool, 0), "head");
        assertEquals(GOLD, colors.getColor(tool, 3), "handle");
        assertEquals(0xFF000000, colors.getColor(tool, 9), "outline");
        assertEquals(GOLD, colors.getColor(handle, 0), "a loose part");
    }

    @Test
    void everyItemHasAModelAndMadeItemsTakeTheMaterialTint() {
        var minecraft = Minecraft.getInstance();
        var models = minecraft.getModelManager();
        // The model looked up for an id with no item is the missing model, and each calrobex item
        // must get a different one.
        var missing = models.getModel(ModelResourceLocation.inventory(ResourceLocation.parse("calrobex:no_such_item")));
        for (var id : BuiltInRegistries.ITEM.keySet())
            if (id.getNamespace().equals("calrobex"))
                assertNotSame(missing, models.getModel(ModelResourceLocation.inventory(id)), id.toString());
        var iron = List.of(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.IRON_INGOT));
        // A pickaxe assembled from two iron stacks and the hot table's alloy item must each have a
        // quad with tint index 0, the index that takes the material colour.
        for (var stack : List.of(VisualParts.create("pickhead_toolhandle", iron), new ItemStack(HotTable.ALLOY.get())))
            assertTrue(minecraft.getItemRenderer().getModel(stack, null, null, 0).getQuads(null, null, RandomSource.create(42L))
                    .stream().anyMatch(quad -> quad.getTintIndex() == 0), stack.toString());
    }

    @Test
    void arrowRopeDartAndShieldRenderersDraw() {
        var minecraft = Minecraft.getInstance();
        var renderer = minecraft.getItemRenderer();
        var buffers = MultiBufferSource.immediate();
        var materials = List.of(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.IRON_INGOT));

        var ammo = VisualParts.create("arrowhead_arrowshaft_fletching", materials);
        // Clears the renderer's record before each entity render, so the counts below cover that
        // render alone.
        renderer.clearRendered();
        minecraft.getEntityRenderDispatcher().render(new MaterialArrow(minecraft.level, 0, 64, 0, ammo), 0, 0, 0, 0, 0,
                new PoseStack(), buffers, 0xF000F0);
        assertEquals(2, renderer.rendered().stream().filter(item -> ItemStack.matches(item.stack(), ammo)).count(), "two crossed sprites");

        // Iron head and gold string: the cord must be drawn with the white texture tinted gold,
        // and the head must be drawn as an iron arrowhead part.
        var dart = VisualParts.create("arrowhead_bowstring", materials.subList(0, 2));
        renderer.clearRendered();
        minecraft.getEntityRenderDispatcher().render(new RopeDartHook(minecraft.player, dart), 0, 0, 0, 0, 0,
                new PoseStack(), buffers, 0xF000F0);
        assertEquals(List.of(GOLD), colors(buffers, "calrobex:textures/item/parts/white.png"), "cord in the string's colour");
        assertTrue(renderer.rendered().stream().anyMatch(item -> ItemStack.matches(item.stack(),
                VisualParts.create("arrowhead", materials.subList(0, 1)))), "the head at the hook");

        var shield = VisualParts.create("shield", materials.subList(0, 1));
        // Shield textures are numbered like tint indices: layer 0 takes iron, the shield's
        // material, and layer 9 is black like the tool's outline.
        renderer.renderStatic(shield, ItemDisplayContext.FIRST_PERSON_LEFT_HAND, 0xF000F0, OverlayTexture.NO_OVERLAY,
                new PoseStack(), buffers, minecraft.level, 0);
        assertEquals(List.of(IRON), colors(buffers, "calrobex:textures/entity/material_shield_0.png"));
        assertEquals(List.of(0xFF000000), colors(buffers, "calrobex:textures/entity/material_shield_9.png"));
    }
}
