/*
 * Tests the JEI integration in a single-player setup. Each test starts the client, joins a player
 * under its own name and starts JEI through the jei helper. It then queries categories, recipes,
 * slot layouts, subtype uids and the ingredient list. The results are compared with what
 * VisualParts, PartRules and Alloys produce directly on the server. Crafting recipes for the
 * Crafty Table appear per shape and material, and alloying recipes for the Hot Table per base and
 * dopant. The last test rewrites the parts config on disk, reloads it by command and restores it
 * in a finally block.
 */
package dev.calrobex.compat;

import static mezz.jei.api.recipe.RecipeIngredientRole.INPUT;
import static mezz.jei.api.recipe.RecipeIngredientRole.OUTPUT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.alloy.Alloys;
import dev.calrobex.client.CraftyScreen;
import dev.calrobex.client.HotScreen;
import dev.calrobex.parts.PartRules;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.CraftyMenu;
import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotMenu;
import dev.calrobex.table.HotTable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.StandInJei;
import standin.StandInJei.TransferHandler;
import standin.StandInLoader;

class CalrobexJeiTest {
    /**
     * Single-item stacks shared by all tests as the usual materials: iron is the crafting input
     * and gold the alloying input.
     */
    private static final ItemStack IRON = new ItemStack(Items.IRON_INGOT);
    private static final ItemStack GOLD = new ItemStack(Items.GOLD_INGOT);

    /** Single player with JEI: the client side loaded, a player joined on the integrated server, JEI started. */
    private static StandInJei jei(String player) {
        // The client side is loaded before the player joins, so JEI starts against a client that
        // already has the mod's screens and menus.
        StandInLoader.loadClient();
        Host.player(player);
        // A fresh tick, since the server answers at most 8 material requests per player and tick.
        Host.server().tick();
        return StandInJei.start("dev.calrobex");
    }

    /**
     * Takes the first stack of the first output slot; getFirst throws NoSuchElementException if
     * the layout has no output slot or the slot shows nothing.
     */
    private static ItemStack output(StandInJei.Layout layout) {
        return layout.slots(OUTPUT).getFirst().stacks.getFirst();
    }

    /**
     * Reduces stacks to their item types, so catalyst checks ignore counts and components.
     */
    private static List<Item> items(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::getItem).toList();
    }

    @Test
    void pluginShowsBothTablesWithRecipesMadeOnTheFly() {
        var jei = jei("JeiViewer");
        // The plugin registers exactly two categories, crafting first and alloying second.
        assertEquals(List.of(CalrobexJei.TYPE, CalrobexJei.ALLOY_TYPE), jei.categories().stream().map(IRecipeCategory::getRecipeType).toList());

        var shapes = new ArrayList<String>();
        for (var recipe : jei.recipes(CalrobexJei.TYPE, IRON, INPUT)) {
            var layout = StandInJei.layout(jei.category(CalrobexJei.TYPE), recipe);
            var part = output(layout);
            // The made part's shape must equal the shape the recipe names.
            assertEquals(recipe.shape(), VisualParts.shape(part.getItem()));
            // Iron may be either of the part's two materials; for the wrapped handle it is the
            // core in one recipe and the wrap in the other.
            assertTrue(VisualParts.material(part, 0).is(Items.IRON_INGOT) || VisualParts.material(part, 1).is(Items.IRON_INGOT), recipe.shape());
            // The filled input cells must equal the units the shape's definition asks for, e.g. a
            // shape of 3 units fills 3 of the grid's cells.
            assertEquals(PartRules.definitions().get(recipe.shape()).units(), layout.slots(INPUT).stream().filter(slot -> !slot.stacks.isEmpty()).count(), recipe.shape());
            shapes.add(recipe.shape());
        }
        // The wrapped handle comes twice: iron as the core and iron as the wrap.
        assertEquals(VisualParts.SHAPES, shapes.stream().distinct().toList());
        // The distinct shapes match SHAPES in order while the total is one more, so exactly one
        // shape is listed twice.
        assertEquals(VisualParts.SHAPES.size() + 1, shapes.size());

        var slime = new ItemStack(Items.SLIME_BALL);
        // Index 1 of gold's alloy uses is the gold base with the slime dopant, the order checked
        // in alloyLookupsOfferBothRolesAndReadAlloysBack.
        var alloying = jei.recipes(CalrobexJei.ALLOY_TYPE, GOLD, INPUT).get(1);
        var category = jei.category(CalrobexJei.ALLOY_TYPE);
        StandInJei.layout(category, alloying); // the first look asks the server for the materials
        // Only the second layout is checked, after the server has answered the first look's
        // request.
        var shown = output(StandInJei.layout(category, alloying));
        // ItemStack has no value equality of its own, so ItemStack.matches compares item, count
        // and components.
        assertTrue(ItemStack.matches(Alloys.combine(GOLD, slime, Host.server()), shown), "shows what the Hot Table makes");

        assertEquals(List.of(CraftyTable.ITEM.get()), items(jei.catalysts(CalrobexJei.TYPE)));
        assertEquals(List.of(HotTable.ITEM.get()), items(jei.catalysts(CalrobexJei.ALLOY_TYPE)));
        // A click at (140, 70) on the Crafty screen opens only the crafting category, and a click
        // at (105, 36) on the Hot screen opens only the alloying category.
        assertEquals(List.of(CalrobexJei.TYPE), jei.clickAreaTypes(CraftyScreen.class, 140, 70));
        assertEquals(List.of(CalrobexJei.ALLOY_TYPE), jei.clickAreaTypes(HotScreen.class, 105, 36));
        // The numbers follow JEI's basic transfer handler: recipe slot start and count, then
        // inventory slot start and count. For the Crafty Table that is 25 grid slots from index 1
        // and 36 player slots from 26; for the Hot Table it is 2 slots from 0 and 36 from 4.
        assertEquals(List.of(new TransferHandler(CraftyMenu.class, CraftyTable.MENU.get(), CalrobexJei.TYPE, 1, 25, 26, 36),
                new TransferHandler(HotMenu.class, HotTable.MENU.get(), CalrobexJei.ALLOY_TYPE, 0, 2, 4, 36)), jei.transferHandlers());
    }

    @Test
    void subtypesTellMaterialsApartAndOnlyBasicCombinationsAreListed() {
        var jei = jei("JeiSorter");
        var ironHead = VisualParts.create("pickhead", List.of(IRON.copyWithCount(3)));
        // Count does not enter the uid: a head of three iron and a head of one iron share it.
        assertEquals(jei.uid(ironHead, UidContext.Ingredient), jei.uid(VisualParts.create("pickhead", List.of(IRON)), UidContext.Ingredient));
        // The material does enter it, so iron and gold heads are told apart.
        assertNotEquals(jei.uid(ironHead, UidContext.Ingredient), jei.uid(VisualParts.create("pickhead", List.of(GOLD)), UidContext.Ingredient));
        var string = new ItemStack(Items.STRING);
        var alloy = Alloys.combine(IRON, GOLD, Host.server());
        // Two separately combined iron and gold alloys share a uid, while changing one source to
        // string gives a different one.
        assertEquals(jei.uid(alloy, UidContext.Ingredient), jei.uid(Alloys.combine(IRON, GOLD, Host.server()), UidContext.Ingredient));
        assertNotEquals(jei.uid(alloy, UidContext.Ingredient), jei.uid(Alloys.combine(IRON, string, Host.server()), UidContext.Ingredient));

        // The shapes of every stack in JEI's ingredient list, as a set.
        Set<String> listed = jei.ingredientList().stream().map(stack -> VisualParts.shape(stack.getItem())).collect(Collectors.toSet());
        for (var shape : List.of("pickhead_basichandle", "pickhead_shaft_basichandle", "arrowhead_shaft", "arrowhead_bowstring_bowstring", "longbowbody_braidedbowstring"))
            assertTrue(listed.contains(shape), shape);
        // These combinations are craftable-looking but not basic, so they stay out of the list.
        for (var shape : List.of("pickhead_toolhandle", "longblade_heavyshaft", "arrowhead_basichandle", "arrowhead_braidedbowstring", "bluntarrowhead_arrowshaft_fletching"))
            assertFalse(listed.contains(shape), shape);
        // An unlisted combination also has no recipe when looked up as an output.
        assertTrue(jei.recipes(CalrobexJei.TYPE, VisualParts.create("pickhead_toolhandle", List.of(IRON, IRON)), OUTPUT).isEmpty());
        // Every listed preview has its recipe.
        var preview = jei.extraItemStacks().stream().filter(stack -> VisualParts.shape(stack.getItem()).equals("axehead_shaft")).findFirst().orElseThrow();
        assertEquals("axehead_shaft", jei.recipes(CalrobexJei.TYPE, preview, OUTPUT).getFirst().shape());
    }

    @Test
    void partsLeadToTheToolsTheyMakeAndToolsBackToTheirParts() {
        var jei = jei("JeiSmith");
        var head = VisualParts.create("pickhead", List.of(IRON.copyWithCount(3)));
        // A three-iron pick head is an input to exactly these three shapes.
        var uses = jei.recipes(CalrobexJei.TYPE, head, INPUT);
        assertEquals(Set.of("pickhead_basichandle", "pickhead_shaft_basichandle", "pickhead_shaft"), uses.stream().map(CalrobexJei.Recipe::shape).collect(Collectors.toSet()));
        var category = jei.category(CalrobexJei.TYPE);
        for (var recipe : uses) {
            var layout = StandInJei.layout(category, recipe);
            // Every one of these recipes is laid out shapeless.
            assertTrue(layout.shapeless);
            var tool = output(layout);
            assertEquals("pick", VisualParts.kind(tool.getItem()));
            assertTrue(VisualParts.material(tool, 0).is(Items.IRON_INGOT));

            // Looking the made tool up as an output must give back exactly one recipe.
            var back = jei.recipes(CalrobexJei.TYPE, tool, OUTPUT);
            assertEquals(1, back.size());
            var again = StandInJei.layout(category, back.getFirst());
            assertTrue(ItemStack.matches(tool, output(again)), recipe.shape());
            // Stack lists are compared through toString because ItemStack does not override
            // equals; all 25 grid cells must match the forward layout.
            for (int slot = 0; slot < 25; slot++)
                assertEquals(layout.slots(INPUT).get(slot).stacks.toString(), again.slots(INPUT).get(slot).stacks.toString());
        }
    }

    @Test
    void alloyLookupsOfferBothRolesAndReadAlloysBack() {
        var jei = jei("JeiAlloyer");
        var slime = new ItemStack(Items.SLIME_BALL);
        var uses = jei.recipes(CalrobexJei.ALLOY_TYPE, GOLD, INPUT);
        // Gold as input appears in two alloys: as the dopant on an iron base, then as the base
        // with a slime dopant.
        assertEquals(List.of(Items.IRON_INGOT, Items.GOLD_INGOT), uses.stream().map(recipe -> recipe.base().getItem()).toList());
        assertEquals(List.of(Items.GOLD_INGOT, Items.SLIME_BALL), uses.stream().map(recipe -> recipe.dopant().getItem()).toList());
        assertTrue(jei.recipes(CalrobexJei.ALLOY_TYPE, VisualParts.create("pickhead", List.of(IRON)), INPUT).isEmpty(), "parts are not alloyed");

        var alloy = Alloys.combine(GOLD, slime, Host.server());
        // An alloy looked up as output shows its own two sources.
        var back = jei.recipes(CalrobexJei.ALLOY_TYPE, alloy, OUTPUT);
        assertEquals(1, back.size());
        assertTrue(back.getFirst().base().is(Items.GOLD_INGOT) && back.getFirst().dopant().is(Items.SLIME_BALL));
        // An alloy of three sources shows itself as the base; one without sources shows the samples.
        var triple = Alloys.combine(alloy, IRON, Host.server());
        assertTrue(ItemStack.matches(triple, jei.recipes(CalrobexJei.ALLOY_TYPE, triple, OUTPUT).getFirst().base()));
        // A bare alloy item with no sources shows two sample recipes.
        assertEquals(2, jei.recipes(CalrobexJei.ALLOY_TYPE, new ItemStack(HotTable.ALLOY.get()), OUTPUT).size());
    }

    @Test
    void gridFollowsThePatternsTheServerSends() throws Exception {
        var jei = jei("JeiOperator");
        var op = Host.server().join("JeiOp", 2);
        var file = Path.of("config", "calrobex", "parts.json");
        // The file's content is kept so the finally block can put it back.
        var original = Files.readString(file);
        try {
            // Redefines shaft as one pattern row of five cells.
            Files.writeString(file, "{\"shaft\": {\"pattern\": [\"#####\"]}}");
            // The reload command must report 1.
            assertEquals(1, Host.server().runCommand(op, "calrobex reload"));
            var recipe = jei.recipes(CalrobexJei.TYPE, IRON, INPUT).stream().filter(candidate -> candidate.shape().equals("shaft")).findFirst().orElseThrow();
            // The y of every filled input cell of the new shaft recipe.
            var cells = StandInJei.layout(jei.category(CalrobexJei.TYPE), recipe).slots(INPUT).stream().filter(slot -> !slot.stacks.isEmpty()).map(slot -> slot.y).toList();
            assertEquals(List.of(2, 2, 2, 2, 2), cells, "one row of five");
        } finally {
            // Restores and reloads even when an assertion fails, so later tests see the original
            // parts.
            Files.writeString(file, original);
            Host.server().runCommand(op, "calrobex reload");
        }
    }
}
