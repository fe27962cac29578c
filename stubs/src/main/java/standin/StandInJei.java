// Stand-in for JEI's runtime side: finds @JeiPlugin classes, runs their registrations and keeps what they register.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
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
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The host's JEI. {@link #start(String)} runs every @JeiPlugin found in a package; the getters read back what the
 * plugins registered, and {@link #recipes} looks recipes up the way JEI does when a player asks for an item's recipes
 * (focus role OUTPUT) or uses (INPUT).
 */
public final class StandInJei implements IJeiRuntime, IIngredientManager, IJeiHelpers, IGuiHelper {
    public record Catalyst(ItemStack stack, RecipeType<?> type) {
    }

    public record ClickArea(Class<?> screenClass, int x, int y, int width, int height, List<RecipeType<?>> types) {
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    public record TransferHandler(Class<?> menuClass, MenuType<?> menuType, RecipeType<?> type,
            int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
    }

    /** A focus: the ingredient looked up and its role. */
    public record Focus<V>(ITypedIngredient<V> value, RecipeIngredientRole role) implements IFocus<V> {
    }

    public record FocusGroup(List<IFocus<?>> focuses) implements IFocusGroup {
    }

    public record TypedIngredient<T>(IIngredientType<T> type, T ingredient) implements ITypedIngredient<T> {
        public IIngredientType<T> getType() {
            return type;
        }

        public T getIngredient() {
            return ingredient;
        }
    }

    /** A recipe slot as a category laid it out; background is "standard", "output" or null. */
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<ItemStack> stacks = new ArrayList<>();
        public final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) {
            stacks.addAll(list);
            return this;
        }

        /**
         * Records nothing and returns the slot, unlike JEI, which draws the standard slot
         * background behind the slot's ingredients.
         */
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        /**
         * Also records nothing, unlike JEI, which draws the larger output slot background here.
         */
        public IRecipeSlotBuilder setOutputSlotBackground() {
            return this;
        }

        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltipCallbacks.add(callback);
            return this;
        }

        /** Slots are 18 pixels square from their position, as JEI draws them. */
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
        }
    }

    /** A recipe laid out by its category. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();
        public boolean shapeless;

        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            var slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        public void setShapeless() {
            shapeless = true;
        }

        public List<Slot> slots(RecipeIngredientRole role) {
            return slots.stream().filter(slot -> slot.role == role).toList();
        }
    }

    public static final class Tooltip implements ITooltipBuilder {
        public final List<FormattedText> lines = new ArrayList<>();

        public void add(FormattedText line) {
            lines.add(line);
        }

        public void addAll(Collection<? extends FormattedText> more) {
            lines.addAll(more);
        }
    }

    /** An item icon, 16 pixels square. */
    public record ItemDrawable(ItemStack stack) implements IDrawable {
        public int getWidth() {
            return 16;
        }

        public int getHeight() {
            return 16;
        }

        public void draw(GuiGraphics graphics, int x, int y) {
            graphics.renderItem(stack, x, y);
        }
    }

    /** The recipe arrow, drawn as a plain grey box of its size. */
    public record ArrowDrawable() implements IDrawable {
        public int getWidth() {
            return 24;
        }

        public int getHeight() {
            return 17;
        }

        public void draw(GuiGraphics graphics, int x, int y) {
            // Two grey fills take the place of JEI's textured arrow sprite. The first is a 16 by 7
            // shaft from y + 5 to y + 12. The second is an 8-pixel-wide block over the full
            // 17-pixel height, standing for the head.
            graphics.fill(x, y + 5, x + 16, y + 12, 0xFF8B8B8B);
            graphics.fill(x + 16, y, x + getWidth(), y + getHeight(), 0xFF8B8B8B);
        }
    }

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final List<Catalyst> catalysts = new ArrayList<>();
    private final List<ClickArea> clickAreas = new ArrayList<>();
    private final List<TransferHandler> transferHandlers = new ArrayList<>();
    private final Map<Item, ISubtypeInterpreter<ItemStack>> subtypeInterpreters = new LinkedHashMap<>();
    private final List<ItemStack> extraItemStacks = new ArrayList<>();
    private final Map<RecipeType<?>, List<ISimpleRecipeManagerPlugin<?>>> recipeManagerPlugins = new LinkedHashMap<>();
    private final Map<List<Object>, ItemStack> ingredientList = new LinkedHashMap<>();

    /** Finds the @JeiPlugin classes under the package, instantiates them and runs them. */
    public static StandInJei start(String packageName) {
        var plugins = new ArrayList<IModPlugin>();
        for (var type : findPlugins(packageName)) {
            try {
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create JEI plugin " + type.getName(), e);
            }
        }
        return run(plugins);
    }

    /** Runs each registration phase over all plugins, in JEI's order, then hands each plugin the runtime. */
    public static StandInJei run(List<IModPlugin> plugins) {
        var jei = new StandInJei();
        jei.plugins.addAll(plugins);
        ISubtypeRegistration subtypes = jei.subtypeInterpreters::put;
        IExtraIngredientRegistration extras = jei.extraItemStacks::addAll;
        IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration() {
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (var category : added) {
                    if (jei.category(category.getRecipeType()) != null) {
                        throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType());
                    }
                    jei.categories.add(category);
                }
            }

            public IJeiHelpers getJeiHelpers() {
                return jei;
            }
        };
        IRecipeTransferRegistration transfers = new IRecipeTransferRegistration() {
            public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> menuClass, MenuType<C> menuType,
                    RecipeType<R> type, int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
                jei.transferHandlers.add(new TransferHandler(menuClass, menuType, type, recipeSlotStart, recipeSlotCount, inventorySlotStart, inventorySlotCount));
            }
        };
        IRecipeCatalystRegistration catalysts = (stack, types) -> {
            for (var type : types) jei.catalysts.add(new Catalyst(stack, type));
        };
        IGuiHandlerRegistration guiHandlers = new IGuiHandlerRegistration() {
            public <T extends AbstractContainerScreen<?>> void addRecipeClickArea(Class<? extends T> screenClass, int x, int y, int width, int height, RecipeType<?>... types) {
                jei.clickAreas.add(new ClickArea(screenClass, x, y, width, height, List.of(types)));
            }
        };
        IAdvancedRegistration advanced = new IAdvancedRegistration() {
            public <T> void addTypedRecipeManagerPlugin(RecipeType<T> type, ISimpleRecipeManagerPlugin<T> plugin) {
                jei.recipeManagerPlugins.computeIfAbsent(type, key -> new ArrayList<>()).add(plugin);
            }
        };
        // Unlike JEI, which calls registerRecipes on every plugin, these phases never call it, so
        // recipes reach this runtime only through plugins added with addTypedRecipeManagerPlugin.
        // Other IModPlugin phases that JEI runs, such as registerVanillaCategoryExtensions, are
        // not called either.
        plugins.forEach(plugin -> plugin.registerItemSubtypes(subtypes));
        plugins.forEach(plugin -> plugin.registerExtraIngredients(extras));
        plugins.forEach(plugin -> plugin.registerCategories(categories));
        plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(transfers));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(catalysts));
        plugins.forEach(plugin -> plugin.registerGuiHandlers(guiHandlers));
        plugins.forEach(plugin -> plugin.registerAdvanced(advanced));
        for (Item item : BuiltInRegistries.ITEM) jei.addIngredient(item.getDefaultInstance());
        jei.extraItemStacks.forEach(jei::addIngredient);
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(jei));
        return jei;
    }

    /** The classes under the package (directories and jars on the class path) that carry @JeiPlugin, read without loading the others. */
    public static List<Class<?>> findPlugins(String packageName) {
        var loader = Thread.currentThread().getContextClassLoader();
        var root = packageName.replace('.', '/');
        var names = new LinkedHashSet<String>();
        try {
            for (URL url : Collections.list(loader.getResources(root))) {
                if (url.getProtocol().equals("file")) {
                    var base = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (var file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                            try (var in = Files.newInputStream(file)) {
                                addIfPlugin(in, names);
                            }
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    var path = url.getPath();
                    try (var jar = new JarFile(Path.of(URI.create(path.substring(0, path.indexOf("!/")))).toFile())) {
                        for (var entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(root + "/") && entry.getName().endsWith(".class")) {
                                try (var in = jar.getInputStream(entry)) {
                                    addIfPlugin(in, names);
                                }
                            }
                        }
                    }
                }
            }
            var result = new ArrayList<Class<?>>();
            for (var name : names) result.add(Class.forName(name, true, loader));
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addIfPlugin(InputStream in, Set<String> names) throws IOException {
        var descriptor = Type.getDescriptor(JeiPlugin.class);
        var reader = new ClassReader(in);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                if (annotation.equals(descriptor)) names.add(reader.getClassName().replace('/', '.'));
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    // ---- what the plugins registered ----

    public List<IRecipeCategory<?>> categories() {
        return categories;
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.stream().filter(category -> category.getRecipeType().equals(type)).findFirst().orElse(null);
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return catalysts.stream().filter(catalyst -> catalyst.type().equals(type)).map(Catalyst::stack).toList();
    }

    /** The categories a click at (mouseX, mouseY), relative to the screen's left and top, opens on a screen of this class. */
    public List<RecipeType<?>> clickAreaTypes(Class<?> screenClass, double mouseX, double mouseY) {
        return clickAreas.stream().filter(area -> area.screenClass().isAssignableFrom(screenClass) && area.contains(mouseX, mouseY))
                .flatMap(area -> area.types().stream()).toList();
    }

    public List<TransferHandler> transferHandlers() {
        return transferHandlers;
    }

    public List<ItemStack> extraItemStacks() {
        return extraItemStacks;
    }

    /** The ingredient list a player can browse: every item, the extra ingredients, minus those removed at runtime. */
    public List<ItemStack> ingredientList() {
        return List.copyOf(ingredientList.values());
    }

    /** What tells ingredients apart: the item, plus its subtype data when the item has an interpreter. */
    public List<Object> uid(ItemStack stack, UidContext context) {
        var interpreter = subtypeInterpreters.get(stack.getItem());
        return Arrays.asList(stack.getItem(), interpreter == null ? null : interpreter.getSubtypeData(stack, context));
    }

    private void addIngredient(ItemStack stack) {
        if (!stack.isEmpty()) ingredientList.putIfAbsent(uid(stack, UidContext.Ingredient), stack);
    }

    // ---- recipe lookup ----

    public static ITypedIngredient<ItemStack> typed(ItemStack stack) {
        return new TypedIngredient<>(VanillaTypes.ITEM_STACK, stack);
    }

    /** Every recipe of the type, as JEI lists a category opened without a focus. */
    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        var result = new ArrayList<T>();
        for (var plugin : recipeManagerPlugins.getOrDefault(type, List.of())) result.addAll(((ISimpleRecipeManagerPlugin<T>) plugin).getAllRecipes());
        return result;
    }

    /**
     * The recipes of the type for a focus: OUTPUT asks for the stack's recipes, INPUT for its uses. A catalyst of
     * the type looked up as INPUT or CATALYST gives every recipe of the type.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type, ItemStack stack, RecipeIngredientRole role) {
        var focus = typed(stack);
        boolean catalyst = catalysts(type).stream().anyMatch(candidate -> ItemStack.isSameItemSameComponents(candidate, stack));
        if (catalyst && (role == RecipeIngredientRole.INPUT || role == RecipeIngredientRole.CATALYST)) return recipes(type);
        var result = new ArrayList<T>();
        for (var raw : recipeManagerPlugins.getOrDefault(type, List.of())) {
            var plugin = (ISimpleRecipeManagerPlugin<T>) raw;
            if (role == RecipeIngredientRole.INPUT && plugin.isHandledInput(focus)) result.addAll(plugin.getRecipesForInput(focus));
            if (role == RecipeIngredientRole.OUTPUT && plugin.isHandledOutput(focus)) result.addAll(plugin.getRecipesForOutput(focus));
        }
        return result;
    }

    /** The non-empty recipe lists of every category for a focus, as JEI shows them when a player looks an item up. */
    public Map<RecipeType<?>, List<?>> lookup(ItemStack stack, RecipeIngredientRole role) {
        var result = new LinkedHashMap<RecipeType<?>, List<?>>();
        for (var category : categories) {
            var recipes = recipes(category.getRecipeType(), stack, role);
            if (!recipes.isEmpty()) result.put(category.getRecipeType(), recipes);
        }
        return result;
    }

    // ---- showing a recipe ----

    /** Lays a recipe out through its category, for the given foci. */
    public static <T> Layout layout(IRecipeCategory<T> category, T recipe, IFocus<?>... focuses) {
        var layout = new Layout();
        category.setRecipe(layout, recipe, new FocusGroup(List.of(focuses)));
        return layout;
    }

    /** Draws a laid-out recipe's category extras (arrow, text) as JEI does each frame. */
    public static <T> Layout draw(IRecipeCategory<T> category, T recipe, GuiGraphics graphics, double mouseX, double mouseY) {
        var layout = layout(category, recipe);
        // Only the category's own draw runs, unlike JEI, which also draws the category background
        // and each slot's ingredients.
        category.draw(recipe, layout, graphics, mouseX, mouseY);
        return layout;
    }

    /** The tooltip at a point of a recipe: a slot's callbacks over a slot, otherwise the category's own tooltip. */
    public static <T> List<FormattedText> tooltip(IRecipeCategory<T> category, T recipe, double mouseX, double mouseY) {
        var layout = layout(category, recipe);
        var tooltip = new Tooltip();
        var slot = layout.slots.stream().filter(candidate -> candidate.contains(mouseX, mouseY)).findFirst();
        if (slot.isPresent()) {
            // Only the slot's rich tooltip callbacks supply lines. JEI first shows the
            // ingredient's own tooltip, such as the item name, and then lets the callbacks add to
            // it.
            slot.get().tooltipCallbacks.forEach(callback -> callback.onRichTooltip(slot.get(), tooltip));
        } else {
            category.getTooltip(tooltip, recipe, layout, mouseX, mouseY);
        }
        return tooltip.lines;
    }

    // ---- the runtime, helpers and ingredient manager handed to plugins ----

    public IIngredientManager getIngredientManager() {
        return this;
    }

    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        // Ingredient types other than item stacks are ignored here, unlike JEI, which removes
        // ingredients of any registered type.
        if (type != VanillaTypes.ITEM_STACK) return;
        for (var ingredient : ingredients) ingredientList.remove(uid((ItemStack) ingredient, UidContext.Ingredient));
    }

    public IGuiHelper getGuiHelper() {
        return this;
    }

    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new ItemDrawable(stack);
    }

    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        return new ItemDrawable(itemLike.asItem().getDefaultInstance());
    }

    public IDrawable getRecipeArrow() {
        return new ArrowDrawable();
    }
}
