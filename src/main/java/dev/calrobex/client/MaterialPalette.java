/*
 * Derives three opaque shades per material for tinting layered tool and shield textures, by
 * sampling the pixels of the material item's own rendered model. color maps a layer index to a
 * material slot and a shade, following alloys, wrapped handles and bow ammo, and then reads the
 * palette from a shared cache keyed by item and component patch. On a miss, extract groups sprite
 * pixels into buckets, clusters them with weighted k-means in Oklab space and returns shades
 * sorted dark to light. All cache reads and writes happen inside the synchronized clear and color,
 * so they run under the class lock.
 */
package dev.calrobex.client;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.parts.RangedItems;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class MaterialPalette {
    /**
     * Fallback shades used when there is no material to sample, in the same dark-to-light order
     * that extract returns.
     */
    private static final int[] BLANK = {0xFFE7E7E7, 0xFFF3F3F3, 0xFFFFFFFF};
    /**
     * Access-ordered map, so a get moves its entry to the end and the first key is the least
     * recently used one; the size check after each put evicts that key once there are more than
     * 128 entries.
     */
    private static final Map<Key, int[]> CACHE = new LinkedHashMap<>(128, 0.75F, true);

    private MaterialPalette() {}

    public synchronized static void clear() {
        CACHE.clear();
    }

    /**
     * Index layout: 0-8 are three shades for each of three material slots (slot index / 3, shade
     * index % 3), 9 is solid black, 12-20 repeat that layout for the loaded ammo, and anything
     * else is white.
     */
    public synchronized static int color(ItemStack part, int index) {
        // Alloys take their colour from their colour source, so index 4 gives shade 1 of that
        // source.
        if (Alloys.isAlloy(part)) return materialColor(Alloys.colorSource(part), index);
        if (index >= 12 && index < 21) {
            ItemStack arrow = BowAppearance.ammo(part);
            // Material arrows have their own parts, so 15 becomes index 3 and resolves through
            // that arrow's own slots.
            if (arrow.getItem() instanceof RangedItems.MaterialArrowItem) return color(arrow, index - 12);
            var key = new Key(arrow.getItem(), arrow.getComponentsPatch());
            var palette = CACHE.get(key);
            if (palette == null) {
                palette = extract(arrow);
                CACHE.put(key, palette);
                if (CACHE.size() > 128) CACHE.remove(CACHE.keySet().iterator().next());
            }
            // Other ammo has only one palette, so index 15 and index 18 both give shade 0.
            return palette[(index - 12) % 3];
        }
        if (index == 9) return 0xFF000000;
        if (index < 0 || index >= 9) return 0xFFFFFFFF;
        ItemContainerContents parts = part.getOrDefault(VisualParts.TOOL_PARTS.get(), ItemContainerContents.EMPTY);
        // A wrapped handle inside the part container is resolved recursively: for index 7 it looks
        // at slot 2 and asks that handle for shade 1.
        if (index / 3 < parts.getSlots() && VisualParts.shape(parts.getStackInSlot(index / 3).getItem()).equals("wrappedhandle")) {
            return color(parts.getStackInSlot(index / 3), index % 3);
        }
        boolean wrapped = VisualParts.shape(part.getItem()).equals("wrappedhandle");
        // A wrapped handle spreads its shades over two materials: shade 0 comes from material 0
        // and shades 1 and 2 come from material 1. Any other part uses material index / 3.
        ItemStack material = VisualParts.material(part, wrapped ? index % 3 == 0 ? 0 : 1 : index / 3);
        // A wrapped handle with no second material falls back to material 0 for all three shades.
        if (material.isEmpty() && wrapped) material = VisualParts.material(part, 0);
        // Bare material items and empty slots have nothing to sample, so they get the fixed blank
        // shades.
        if (material.isEmpty() || VisualParts.isMaterialItem(material.getItem())) return BLANK[index % 3];
        return materialColor(material, index);
    }

    private static int materialColor(ItemStack material, int index) {
        if (index == 9) return 0xFF000000;
        if (index < 0 || index >= 9) return 0xFFFFFFFF;
        // The colour source is resolved again here because color can reach this method directly
        // with a non-alloy material.
        material = Alloys.colorSource(material);
        if (material.isEmpty()) return BLANK[index % 3];
        var key = new Key(material.getItem(), material.getComponentsPatch());
        var palette = CACHE.get(key);
        if (palette == null) {
            palette = extract(material);
            CACHE.put(key, palette);
            if (CACHE.size() > 128) CACHE.remove(CACHE.keySet().iterator().next());
        }
        return palette[index % 3];
    }

    /**
     * Needs the client renderer and sprite images, so it must run on the client. It returns either
     * BLANK or a new array of three opaque ARGB colours.
     */
    private static int[] extract(ItemStack material) {
        var minecraft = Minecraft.getInstance();
        var model = minecraft.getItemRenderer().getModel(material, minecraft.level, minecraft.player, 0);
        var sprites = new LinkedHashMap<Sample, Boolean>();
        for (var pass : model.getRenderPasses(material, false)) {
            // Each render pass contributes its unculled quads and the quads for each of the six
            // faces. The fixed seed 42 makes random model variants pick the same quads on every
            // call.
            addSprites(sprites, pass.getQuads(null, null, RandomSource.create(42)), material);
            for (var side : Direction.values()) addSprites(sprites, pass.getQuads(null, side, RandomSource.create(42)), material);
        }
        // A model with no quads is sampled through its particle sprite, untinted.
        if (sprites.isEmpty()) sprites.put(new Sample(model.getParticleIcon(), -1), true);
        // Group opaque, tinted pixels into coarse 5-bit-per-channel buckets
        var buckets = new HashMap<Integer, Bucket>();
        // Caps the total number of pixels read across all sprites.
        int budget = 4096;
        for (var sample : sprites.keySet()) {
            var contents = sample.sprite().contents();
            var image = contents.getOriginalImage();
            int width = contents.width();
            int height = contents.height();
            // Aims for about 512 samples per sprite. A 16x16 sprite gives 256/512, ceiling of sqrt
            // 0.71, so step 1 and all 256 pixels; a 64x64 sprite gives step ceiling of sqrt 8 = 3,
            // so 22x22 = 484 pixels.
            int step = Math.max(1, (int) Math.ceil(Math.sqrt((double) width * height / 512)));
            for (int y = 0; y < height && budget > 0; y += step) {
                for (int x = 0; x < width && budget > 0; x += step) {
                    int argb = image.getPixelRGBA(x, y);
                    // Only fully opaque pixels count; partly transparent ones are skipped without
                    // using budget.
                    if (argb >>> 24 != 255) continue;
                    // Red is taken from the low byte and blue from bits 16-23, matching how
                    // getPixelRGBA packs its channels.
                    int r = argb & 255;
                    int g = argb >>> 8 & 255;
                    int b = argb >>> 16 & 255;
                    int tint = sample.tint();
                    // The tint is ARGB. An untinted sample uses -1, whose channels are all 255, so
                    // r * 255 / 255 leaves each channel unchanged.
                    r = r * (tint >>> 16 & 255) / 255;
                    g = g * (tint >>> 8 & 255) / 255;
                    b = b * (tint & 255) / 255;
                    // Keeps the top 5 bits of each channel, so for example r 200 and r 207 land in
                    // the same bucket.
                    int key = r >> 3 << 10 | g >> 3 << 5 | b >> 3;
                    buckets.computeIfAbsent(key, ignored -> new Bucket()).add(r, g, b);
                    budget--;
                }
            }
            if (budget == 0) break;
        }
        if (buckets.isEmpty()) return BLANK;
        // Sorted by pixel count, heaviest first, with ties broken by rgb so the result does not
        // depend on HashMap order.
        var colors = buckets.values().stream()
                .map(Bucket::point)
                .sorted(Comparator.comparingInt(Point::weight)
                        .reversed()
                        .thenComparingInt(Point::rgb))
                .toList();
        // Seed up to three centers, preferring heavy colors far from the existing ones
        var centers = new ArrayList<Point>();
        // The most common colour is always the first seed.
        centers.add(colors.getFirst());
        for (int i = 1; i < 3; i++) {
            Point next = null;
            double best = 0;
            for (var color : colors) {
                double distance = nearestDistance(color, centers);
                double score = distance * Math.sqrt(color.weight());
                // Distance is squared Oklab distance, so 0.0144 means a Euclidean gap of 0.12. A
                // near-duplicate never becomes a seed, however heavy it is, and if no colour is
                // that far away, fewer than three centres remain.
                if (distance > 0.0144 && score > best) {
                    best = score;
                    next = color;
                }
            }
            if (next == null) break;
            centers.add(next);
        }
        // Weighted k-means refinement
        var weights = new int[centers.size()];
        // Each pass assigns every bucket to its nearest centre and moves the centre to the
        // weighted mean in sRGB. A centre that gets no buckets stays where it is, and its weight
        // becomes 0.
        for (int it = 0; it < 8; it++) {
            var sums = new long[centers.size()][4];
            for (var color : colors) {
                int index = nearest(color, centers);
                int rgb = color.rgb();
                sums[index][0] += (long) (rgb >>> 16 & 255) * color.weight();
                sums[index][1] += (long) (rgb >>> 8 & 255) * color.weight();
                sums[index][2] += (long) (rgb & 255) * color.weight();
                sums[index][3] += color.weight();
            }
            for (int i = 0; i < centers.size(); i++) {
                var sum = sums[i];
                weights[i] = (int) sum[3];
                if (sum[3] > 0) centers.set(i, point((int) (sum[0] / sum[3]) << 16 | (int) (sum[1] / sum[3]) << 8 | (int) (sum[2] / sum[3]), (int) sum[3]));
            }
        }
        int total = colors.stream().mapToInt(Point::weight).sum();
        var usable = new ArrayList<Point>();
        var first = centers.getFirst();
        for (int i = 0; i < centers.size(); i++) {
            var center = centers.get(i);
            if (center.weight() > first.weight()) first = center;
            // A cluster survives only if it holds at least 3.5% of the sampled pixels, and never
            // fewer than 1: with 256 pixels the cut-off is 8.96, so 9.
            if (weights[i] >= Math.max(1, total * 0.035)) usable.add(center);
        }
        usable.sort(Comparator.comparingInt(Point::weight).reversed());
        var selected = new ArrayList<Point>();
        // Heavier clusters are taken first, and a lighter one is dropped if it lies within 0.12 of
        // one already chosen.
        for (var color : usable) if (selected.isEmpty() || nearestDistance(color, selected) > 0.0144) selected.add(color);
        while (selected.size() < 3) selected.add(first);
        // Sorting by Oklab lightness makes shade 0 the darkest and shade 2 the lightest.
        selected.sort(Comparator.comparingDouble(Point::lightness));
        return selected.stream().limit(3).mapToInt(color -> 0xFF000000 | color.rgb()).toArray();
    }

    /**
     * The map works as an ordered set, so the same sprite and tint pair counts once. No more than
     * 16 pairs are kept.
     */
    private static void addSprites(Map<Sample, Boolean> sprites, List<BakedQuad> quads, ItemStack material) {
        for (var quad : quads) {
            if (sprites.size() >= 16) return;
            // Tinted quads take the item's colour handler value for their tint index, so dyed or
            // coloured materials are sampled as they appear.
            int tint = quad.isTinted() ? Minecraft.getInstance().getItemColors().getColor(material, quad.getTintIndex()) : -1;
            sprites.put(new Sample(quad.getSprite(), tint), true);
        }
    }

    /**
     * Returns the first centre on ties, so earlier (heavier) seeds win.
     */
    private static int nearest(Point color, List<Point> centers) {
        int best = 0;
        for (int i = 1; i < centers.size(); i++) {
            if (distance(color, centers.get(i)) < distance(color, centers.get(best))) best = i;
        }
        return best;
    }

    private static double nearestDistance(Point color, List<Point> centers) {
        return distance(color, centers.get(nearest(color, centers)));
    }

    /**
     * Squared Euclidean distance over the Oklab lightness, a and b values, without a square root.
     */
    private static double distance(Point a, Point b) {
        return square(a.lightness() - b.lightness()) + square(a.a() - b.a()) + square(a.b() - b.b());
    }

    private static double square(double value) {
        return value * value;
    }

    /**
     * Converts an sRGB channel from 0-255 to linear light, as Oklab requires.
     */
    private static double linear(int value) {
        double channel = value / 255.0;
        return channel <= 0.04045 ? channel / 12.92 : Math.pow((channel + 0.055) / 1.055, 2.4);
    }

    // sRGB to Oklab
    private static Point point(int rgb, int weight) {
        double red = linear(rgb >>> 16 & 255);
        double green = linear(rgb >>> 8 & 255);
        double blue = linear(rgb & 255);
        double l = Math.cbrt(0.4122214708 * red + 0.5363325363 * green + 0.0514459929 * blue);
        double m = Math.cbrt(0.2119034982 * red + 0.6806995451 * green + 0.1073969566 * blue);
        double s = Math.cbrt(0.0883024619 * red + 0.2817188376 * green + 0.6299787005 * blue);
        return new Point(rgb, weight, 0.2104542553 * l + 0.7936177850 * m - 0.0040720468 * s, 1.9779984951 * l - 2.4285922050 * m + 0.4505937099 * s, 0.0259040371 * l + 0.7827717662 * m - 0.8086757660 * s);
    }

    /**
     * Two stacks share a cache entry only when both their item and their component patch are
     * equal.
     */
    private record Key(Item item, DataComponentPatch components) {}
    private record Sample(TextureAtlasSprite sprite, int tint) {}
    private record Point(int rgb, int weight, double lightness, double a, double b) {}

    private static final class Bucket {
        private int red, green, blue, count;

        private void add(int red, int green, int blue) {
            this.red += red;
            this.green += green;
            this.blue += blue;
            count++;
        }

        private Point point() {
            // Integer average of the bucket's members, weighted by how many pixels fell into it.
            return MaterialPalette.point(red / count << 16 | green / count << 8 | blue / count, count);
        }
    }
}
