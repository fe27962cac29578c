/*
 * Adds two recipe categories to JEI, one for the crafty table and one for the hot table. Neither
 * has a fixed recipe list: the nested recipe manager plugins build Recipe and AlloyRecipe records
 * on demand from whichever ingredient the user focuses. Each category lays a record out and asks
 * the record itself for its previewed output, so the displayed result is always recomputed from
 * the sources. The static pattern and units helpers read PartRules and are shared by the records
 * and the plugins. Once the runtime is ready, combined part items rejected by shownCombination are
 * removed from the ingredient list.
 */
package dev.calrobex.compat;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.analysis.MaterialNetwork;
import dev.calrobex.client.CraftyScreen;
import dev.calrobex.client.HotScreen;
import dev.calrobex.effects.BehaviorResolver;
import dev.calrobex.parts.PartRules;
import dev.calrobex.parts.Quarterstaff;
import dev.calrobex.parts.RangedItems;
import dev.calrobex.parts.RecipeEquations;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.parts.WrappedHandles;
import dev.calrobex.table.CraftyMenu;
import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotMenu;
import dev.calrobex.table.HotTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.advanced.ISimpleRecipeManagerPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;

@SuppressWarnings({"deprecation", "UnusedVariable"})
@JeiPlugin
public final class CalrobexJei implements IModPlugin {
    // The two recipe type ids tie each category to its recipe plugin, catalyst, click area and
    // transfer handler.
    public static final RecipeType<Recipe> TYPE = RecipeType.create("calrobex", "crafty_table", Recipe.class);
    public static final RecipeType<AlloyRecipe> ALLOY_TYPE = RecipeType.create("calrobex", "hot_table", AlloyRecipe.class);

    // The result is a preview computed from both inputs' properties. An alloy input uses its own
    // stored properties. Any other item is looked up in the client-side material network by its
    // item registry key.
    public record AlloyRecipe(ItemStack base, ItemStack dopant) {
        public ItemStack output() {
            var baseProperties = Alloys.isAlloy(base) ? Alloys.properties(base) : MaterialNetwork.client(BuiltInRegistries.ITEM.getKey(base.getItem()));
            var dopantProperties = Alloys.isAlloy(dopant) ? Alloys.properties(dopant) : MaterialNetwork.client(BuiltInRegistries.ITEM.getKey(dopant.getItem()));
            return Alloys.preview(base, dopant, baseProperties, dopantProperties);
        }
    }

    // An underscore in shape marks an assembly. Each underscore-separated name is a part shape,
    // and it takes the source at the same index. Without an underscore, it is a single part made
    // from the first source; wrappedhandle also uses a second source when one is present.
    public record Recipe(String shape, List<ItemStack> sources) {
        public boolean assembly() {
            return shape.contains("_");
        }

        /**
         * If the source is already a part of the wanted shape, it is reused as one item. Otherwise
         * a preview part is built from the source, sized to the shape's unit count.
         */
        private ItemStack part(String name, ItemStack source) {
            if (VisualParts.shape(source.getItem()).equals(name)) return source.copyWithCount(1);
            if (name.equals("wrappedhandle")) return WrappedHandles.preview(source, source, units(name));
            return VisualParts.create(name, List.of(source.copyWithCount(units(name))));
        }

        public ItemStack output() {
            // A lone wrapped handle uses the second source as the wrap and falls back to the first
            // source when only one is given.
            if (!assembly() && shape.equals("wrappedhandle")) {
                return WrappedHandles.preview(sources.getFirst(), sources.size() > 1 ? sources.get(1) : sources.getFirst(), units(shape));
            }
            var materials = new ArrayList<ItemStack>();
            var parts = new ArrayList<ItemStack>();
            // Assembly names index into sources by position, so sources must hold at least as many
            // stacks as there are names. getRecipesForOutput and getAllRecipes guarantee this by
            // padding with placeholders.
            var shapes = assembly() ? shape.split("_") : new String[]{shape};
            for (int i = 0; i < shapes.length; i++) {
                var piece = part(shapes[i], sources.get(i));
                parts.add(piece);
                // Each material is the first material of the built piece, counted at the unit
                // total of that piece's pattern.
                materials.add(VisualParts.material(piece, 0).copyWithCount(units(shapes[i])));
            }
            var output = VisualParts.create(shape, materials);
            // The built parts are stored on the assembled output, and getRecipesForOutput reads
            // them back from there as sources.
            if (assembly()) output.set(VisualParts.TOOL_PARTS.get(), ItemContainerContents.fromItems(parts));
            if (output.getItem() instanceof RangedItems.MaterialArrowItem arrow) {
                // Arrow outputs show their crafted stack size instead of the single item
                // VisualParts.create returns.
                output.setCount(arrow.blunt ? RangedItems.BLUNTING_STACK : RangedItems.ARROW_STACK);
            }
            return output;
        }

        /**
         * Returns 25 cells in row-major order for a 5 by 5 grid, where cell index is row * 5 +
         * column, matching the slot loop in Category.setRecipe.
         */
        public List<ItemStack> grid() {
            var grid = new ArrayList<ItemStack>();
            for (int i = 0; i < 25; i++) grid.add(ItemStack.EMPTY);
            if (assembly()) {
                var parts = shape.split("_");
                for (int i = 0; i < parts.length; i++) {
                    // Assembly parts fill the first cells in name order; the category marks these
                    // recipes shapeless, so position carries no meaning.
                    grid.set(i, part(parts[i], sources.get(i)));
                }
            } else {
                var pattern = pattern(shape);
                boolean wrap = shape.equals("wrappedhandle");
                for (int row = 0; row < pattern.size(); row++) {
                    for (int column = 0; column < pattern.get(row).length(); column++) {
                        if (pattern.get(row).charAt(column) == '#') {
                            // For wrappedhandle, only the first '#' cell gets the second source,
                            // because wrap is cleared straight after. Every later cell gets the
                            // first source. With sources [A, B], the first marked cell shows B and
                            // all the others show A.
                            grid.set(row * 5 + column, (wrap && sources.size() > 1 ? sources.get(1) : sources.getFirst()).copyWithCount(1));
                            wrap = false;
                        }
                    }
                }
            }
            return grid;
        }
    }

    // A display pattern overrides the default rule's pattern. The default argument is evaluated
    // before the lookup, so every shape passed here needs an entry in PartRules.defaults() even
    // when a display pattern exists.
    private static List<String> pattern(String shape) {
        return PartRules.displayPatterns().getOrDefault(shape, PartRules.defaults().get(shape).pattern());
    }

    private static int units(String shape) {
        // Counts the '#' cells across all rows; for example, rows "##" and "#" give 3 units.
        return pattern(shape).stream().mapToInt(row -> (int) row.chars().filter(character -> character == '#').count()).sum();
    }

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.parse("calrobex:crafty_table");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories get the same JEI GUI helper for their icons and arrows.
        registration.addRecipeCategories(new Category(registration.getJeiHelpers().getGuiHelper()), new AlloyCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerAdvanced(IAdvancedRegistration registration) {
        // Recipes are supplied by typed manager plugins, so JEI asks for them per focus instead of
        // receiving a precomputed list.
        registration.addTypedRecipeManagerPlugin(TYPE, new DynamicRecipes());
        registration.addTypedRecipeManagerPlugin(ALLOY_TYPE, new AlloyRecipes());
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // Adds the output of every generated recipe (each shown shape, built from placeholder
        // sources) to the ingredient list, so part items appear even though no registered recipe
        // produces them.
        registration.addExtraItemStacks(new DynamicRecipes().getAllRecipes().stream().map(Recipe::output).toList());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(CraftyTable.ITEM.get().getDefaultInstance(), TYPE);
        registration.addRecipeCatalyst(HotTable.ITEM.get().getDefaultInstance(), ALLOY_TYPE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The clickable rectangles are given as the screens' base offsets plus a slot-sized shift,
        // followed by width and height.
        registration.addRecipeClickArea(CraftyScreen.class, 102 + 18, 36 + 18, 33, 31, TYPE);
        registration.addRecipeClickArea(HotScreen.class, 75 + 17, 9 + 18, 26, 18, ALLOY_TYPE);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Crafty table: the 25 grid slots start at menu slot 1, and the 36 player inventory slots
        // start at 26. Hot table: the recipe inputs are menu slots 0 and 1, and the inventory
        // starts at slot 4, so slots 2 and 3 are left out of transfers.
        registration.addRecipeTransferHandler(CraftyMenu.class, CraftyTable.MENU.get(), TYPE, 1, 25, 26, 36);
        registration.addRecipeTransferHandler(HotMenu.class, HotTable.MENU.get(), ALLOY_TYPE, 0, 2, 4, 36);
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Alloys are told apart by their whole component patch. Parts are told apart by their
        // materials, each written as item id, a colon and its component patch, joined with ';'.
        // Both interpreter methods return the same string.
        ISubtypeInterpreter<ItemStack> interpreter = new ISubtypeInterpreter<>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                return getLegacyStringSubtypeInfo(stack, context);
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                if (Alloys.isAlloy(stack)) {
                    return stack.getComponentsPatch().toString();
                }
                return BehaviorResolver.materials(stack).stream()
                        .map(source -> BuiltInRegistries.ITEM.getKey(source.getItem()) + ":" + source.getComponentsPatch())
                        .collect(Collectors.joining(";"));
            }
        };
        // The interpreter is registered on every part item and on the alloy item, so JEI lists
        // each material combination as its own entry.
        VisualParts.PARTS.values().forEach(item -> registration.registerSubtypeInterpreter(item.get(), interpreter));
        registration.registerSubtypeInterpreter(HotTable.ALLOY.get(), interpreter);
    }

    // Shapes without an underscore are always shown. An arrow head followed only by bow string
    // names is shown only when every trailing name is exactly bowstring. Any other combination is
    // hidden if it uses a handle, shaft, arrow head, arrow shaft or fletching variant other than
    // the base name of that group.
    private static boolean shownCombination(String shape) {
        if (!shape.contains("_")) return true;
        var names = List.of(shape.split("_"));
        if (names.size() >= 2 && VisualParts.ARROW_HEADS.contains(names.getFirst())
                && names.subList(1, names.size()).stream().allMatch(VisualParts.BOW_STRINGS::contains)) {
            return names.subList(1, names.size()).stream().allMatch("bowstring"::equals);
        }
        for (var name : names) {
            if (VisualParts.HANDLES.contains(name) && !name.equals("basichandle")) return false;
            if (VisualParts.SHAFTS.contains(name) && !name.equals("shaft")) return false;
            if (VisualParts.ARROW_HEADS.contains(name) && !name.equals("arrowhead")) return false;
            if (VisualParts.ARROW_SHAFTS.contains(name) && !name.equals("arrowshaft")) return false;
            if (VisualParts.FLETCHINGS.contains(name) && !name.equals("fletching")) return false;
        }
        // A combination that starts with arrowhead also needs an arrow shaft or shaft name to be
        // shown; otherwise it is hidden, for example arrowhead with fletching alone.
        return !names.get(0).equals("arrowhead")
                || names.stream().anyMatch(VisualParts.ARROW_SHAFTS::contains)
                || names.stream().anyMatch(VisualParts.SHAFTS::contains);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Only combined part keys that shownCombination rejects are collected; their default
        // stacks are then removed from JEI's ingredient list.
        var hidden = VisualParts.PARTS.entrySet().stream()
                .filter(entry -> entry.getKey().contains("_") && !shownCombination(entry.getKey()))
                .map(entry -> entry.getValue().get().getDefaultInstance())
                .toList();
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
    }

    private static final class DynamicRecipes implements ISimpleRecipeManagerPlugin<Recipe> {
        @Override
        public boolean isHandledInput(ITypedIngredient<?> ingredient) {
            // Any non-empty item stack is accepted as a possible input, but only material part
            // items count as outputs.
            return ingredient.getItemStack().filter(stack -> !stack.isEmpty()).isPresent();
        }

        @Override
        public boolean isHandledOutput(ITypedIngredient<?> ingredient) {
            return ingredient.getItemStack().filter(stack -> VisualParts.isMaterialItem(stack.getItem())).isPresent();
        }

        @Override
        public List<Recipe> getRecipesForInput(ITypedIngredient<?> ingredient) {
            var input = ingredient.getItemStack().orElse(ItemStack.EMPTY);
            if (input.isEmpty()) return List.of();
            // An ordinary item yields one single-part recipe per shape, with the item as the only
            // source. Wrappedhandle also gets the item in both roles, with crying obsidian as the
            // other source.
            if (!VisualParts.isMaterialItem(input.getItem())) {
                var recipes = new ArrayList<Recipe>();
                for (var shape : VisualParts.SHAPES) {
                    recipes.add(new Recipe(shape, shape.equals("wrappedhandle")
                            ? List.of(input.copyWithCount(1), Items.CRYING_OBSIDIAN.getDefaultInstance())
                            : List.of(input.copyWithCount(1))));
                    // The swapped order is skipped for crying obsidian itself, since it would
                    // duplicate the recipe added just above.
                    if (shape.equals("wrappedhandle") && !input.is(Items.CRYING_OBSIDIAN)) {
                        recipes.add(new Recipe(shape, List.of(Items.CRYING_OBSIDIAN.getDefaultInstance(), input.copyWithCount(1))));
                    }
                }
                return List.copyOf(recipes);
            }
            // An unassembled part yields every shown combination that includes its shape. The part
            // fills each matching position and crying obsidian fills the rest. Other material
            // items, such as assembled ones, fall through and get no recipes.
            if (input.getItem() instanceof VisualParts.VisualItem item && !item.assembled()) {
                var material = VisualParts.material(input, 0);
                if (material.isEmpty()) material = Items.CRYING_OBSIDIAN.getDefaultInstance();
                var result = new ArrayList<Recipe>();
                for (var shape : VisualParts.PARTS.keySet()) {
                    if (!shape.contains("_") || !shownCombination(shape)) continue;
                    var names = List.of(shape.split("_"));
                    if (!names.contains(item.shape())) continue;
                    var sources = new ArrayList<ItemStack>();
                    for (var name : names) {
                        // If the part's shape appears more than once in a combination, every
                        // matching position receives the input.
                        sources.add(name.equals(item.shape()) ? input.copyWithCount(1) : Items.CRYING_OBSIDIAN.getDefaultInstance());
                    }
                    result.add(new Recipe(shape, List.copyOf(sources)));
                }
                return List.copyOf(result);
            }
            return List.of();
        }

        @Override
        public List<Recipe> getRecipesForOutput(ITypedIngredient<?> ingredient) {
            var output = ingredient.getItemStack().orElse(ItemStack.EMPTY);
            if (output.isEmpty() || !VisualParts.isMaterialItem(output.getItem())) return List.of();
            var shape = VisualParts.shape(output.getItem());
            if (!shownCombination(shape)) return List.of();
            // Source count is the number of assembly names, 2 for wrappedhandle, or 1 otherwise;
            // for example, a_b_c needs 3 sources.
            int count = shape.contains("_") ? shape.split("_").length : shape.equals("wrappedhandle") ? 2 : 1;
            var sources = new ArrayList<ItemStack>();
            for (int i = 0; i < count; i++) {
                var saved = output.getOrDefault(VisualParts.TOOL_PARTS.get(), ItemContainerContents.EMPTY);
                // Assemblies prefer the part stored at the same position in TOOL_PARTS. Positions
                // beyond the stored parts, and non-assemblies, use the output's material at that
                // index.
                var source = shape.contains("_") && i < saved.getSlots() ? saved.getStackInSlot(i) : VisualParts.material(output, i);
                // Quarterstaff sources are mapped through Quarterstaff.ingredient before being
                // shown as inputs.
                if (VisualParts.kind(output.getItem()).equals("quarterstaff") && !source.isEmpty()) source = Quarterstaff.ingredient(source);
                // Empty sources become a crying obsidian placeholder, so the recipe always has
                // count sources for Recipe.output and grid to index.
                sources.add(source.isEmpty() ? Items.CRYING_OBSIDIAN.getDefaultInstance() : source.copyWithCount(1));
            }
            return List.of(new Recipe(shape, List.copyOf(sources)));
        }

        @Override
        public List<Recipe> getAllRecipes() {
            var result = new ArrayList<Recipe>();
            // Sorting on the boolean "contains an underscore" puts false first, so single parts
            // come before combinations. The sort is stable, so key order is kept within each
            // group.
            for (var shape : VisualParts.PARTS.keySet().stream().filter(CalrobexJei::shownCombination).sorted(Comparator.comparing(name -> name.contains("_"))).toList()) {
                int count = shape.contains("_") ? shape.split("_").length : shape.equals("wrappedhandle") ? 2 : 1;
                var sources = new ArrayList<ItemStack>();
                // Every source is a crying obsidian placeholder; each recipe is built only to show
                // a shape.
                for (int i = 0; i < count; i++) sources.add(Items.CRYING_OBSIDIAN.getDefaultInstance());
                result.add(new Recipe(shape, List.copyOf(sources)));
            }
            return List.copyOf(result);
        }
    }

    private static final class Category implements IRecipeCategory<Recipe> {
        private final IDrawable icon;
        private final IDrawable arrow;

        private Category(IGuiHelper gui) {
            icon = gui.createDrawableItemLike(CraftyTable.ITEM.get());
            arrow = gui.getRecipeArrow();
        }

        @Override
        public RecipeType<Recipe> getRecipeType() {
            return TYPE;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("container.calrobex.crafty_table");
        }

        @Override
        public int getWidth() {
            // Width and height frame the 5 by 5 grid, the arrow and output slot to its right, and
            // the hint text below the grid.
            return 165;
        }

        @Override
        public int getHeight() {
            return 126;
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
            var grid = recipe.grid();
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 5; column++) {
                    // Every cell gets a slot, even when empty, so the grid keeps its 18-pixel
                    // layout starting 2 pixels in from the edge.
                    var slot = builder.addInputSlot(2 + column * 18, 2 + row * 18).setStandardSlotBackground();
                    var input = grid.get(row * 5 + column);
                    if (!input.isEmpty()) slot.addItemStack(input);
                }
            }
            // The output is recomputed from the record each time a layout is built, and its
            // tooltip carries the same equation hint drawn under the grid.
            builder.addOutputSlot(140, 38).setOutputSlotBackground().addItemStack(recipe.output()).addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.calrobex.equation_hint")));
            if (recipe.assembly()) builder.setShapeless();
        }

        @Override
        public void draw(Recipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            arrow.draw(graphics, 105, 38);
            // The hint is wrapped to 160 pixels at y 95, which is inside the 94 to 126 band where
            // getTooltip responds.
            graphics.drawWordWrap(Minecraft.getInstance().font, Component.translatable("jei.calrobex.equation_hint"), 2, 95, 160, 0xFF707070);
        }

        @Override
        public void getTooltip(ITooltipBuilder tooltip, Recipe recipe, IRecipeSlotsView slots, double mouseX, double mouseY) {
            // Only over the arrow or the hint text below the grid
            if ((mouseX < 102 || mouseX >= 133 || mouseY < 34 || mouseY >= 61) && (mouseX < 0 || mouseX >= 165 || mouseY < 94 || mouseY >= 126)) return;
            var client = Minecraft.getInstance();
            // The tooltip width is the scaled window width minus 40, clamped to between 100 and
            // 360. A 480-wide window gives 360; a 120-wide window gives 100.
            int width = Math.max(100, Math.min(360, client.getWindow().getGuiScaledWidth() - 40));
            // Each equation line from RecipeEquations is split to that width before being added to
            // the tooltip.
            for (var line : RecipeEquations.tooltip(recipe.shape())) {
                tooltip.addAll(client.font.getSplitter().splitLines(line, width, Style.EMPTY));
            }
        }
    }

    private static final class AlloyRecipes implements ISimpleRecipeManagerPlugin<AlloyRecipe> {
        @Override
        public boolean isHandledInput(ITypedIngredient<?> ingredient) {
            // An item counts as an input when Alloys.valid accepts it, and as an output only when
            // it is an alloy.
            return ingredient.getItemStack().filter(Alloys::valid).isPresent();
        }

        @Override
        public boolean isHandledOutput(ITypedIngredient<?> ingredient) {
            return ingredient.getItemStack().filter(Alloys::isAlloy).isPresent();
        }

        @Override
        public List<AlloyRecipe> getRecipesForInput(ITypedIngredient<?> ingredient) {
            var input = ingredient.getItemStack().orElse(ItemStack.EMPTY);
            if (!Alloys.valid(input)) return List.of();
            // A valid input is shown in both roles: as the dopant on an iron ingot base, and as
            // the base with a slime ball dopant.
            return List.of(
                    new AlloyRecipe(Items.IRON_INGOT.getDefaultInstance(), input.copyWithCount(1)),
                    new AlloyRecipe(input.copyWithCount(1), Items.SLIME_BALL.getDefaultInstance()));
        }

        @Override
        public List<AlloyRecipe> getRecipesForOutput(ITypedIngredient<?> ingredient) {
            var output = ingredient.getItemStack().orElse(ItemStack.EMPTY);
            if (!Alloys.isAlloy(output)) return List.of();
            var sources = Alloys.sources(output);
            // An alloy with no recorded sources falls back to the two sample recipes.
            if (sources.isEmpty()) return getAllRecipes();
            var color = Alloys.colorSource(output);
            if (sources.size() == 2) {
                // With two sources, the colour source becomes the dopant and the other source
                // becomes the base. With any other count, the alloy itself is shown as the base
                // with its colour source as the dopant.
                var base = ItemStack.isSameItemSameComponents(sources.get(0), color) ? sources.get(1) : sources.get(0);
                return List.of(new AlloyRecipe(base, color));
            }
            return List.of(new AlloyRecipe(output.copyWithCount(1), color));
        }

        @Override
        public List<AlloyRecipe> getAllRecipes() {
            // These fixed pairs make the category list two sample recipes when opened without a
            // focus.
            return List.of(
                    new AlloyRecipe(Items.STRING.getDefaultInstance(), Items.SLIME_BALL.getDefaultInstance()),
                    new AlloyRecipe(Items.IRON_INGOT.getDefaultInstance(), Items.CRYING_OBSIDIAN.getDefaultInstance()));
        }
    }

    private static final class AlloyCategory implements IRecipeCategory<AlloyRecipe> {
        private final IDrawable icon;
        private final IDrawable arrow;

        private AlloyCategory(IGuiHelper gui) {
            icon = gui.createDrawableItemStack(HotTable.ITEM.get().getDefaultInstance());
            arrow = gui.getRecipeArrow();
        }

        @Override
        public RecipeType<AlloyRecipe> getRecipeType() {
            return ALLOY_TYPE;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("container.calrobex.hot_table");
        }

        @Override
        public int getWidth() {
            return 165;
        }

        @Override
        public int getHeight() {
            return 122;
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, AlloyRecipe recipe, IFocusGroup focuses) {
            builder.addInputSlot(22, 4).setStandardSlotBackground().addItemStack(recipe.base());
            builder.addInputSlot(58, 4).setStandardSlotBackground().addItemStack(recipe.dopant());
            // Coal and charcoal are shown in the catalyst slot between the two inputs; they are
            // listed there as catalysts, not as recipe inputs.
            builder.addSlot(RecipeIngredientRole.CATALYST, 40, 35).setStandardSlotBackground().addItemStacks(List.of(Items.COAL.getDefaultInstance(), Items.CHARCOAL.getDefaultInstance()));
            builder.addOutputSlot(132, 16).setOutputSlotBackground().addItemStack(recipe.output());
        }

        @Override
        public void draw(AlloyRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            arrow.draw(graphics, 93, 16);
            // The alloy explanation text is wrapped to 160 pixels below the slots.
            graphics.drawWordWrap(Minecraft.getInstance().font, Component.translatable("jei.calrobex.alloy"), 2, 60, 160, 0xFF707070);
        }
    }
}
