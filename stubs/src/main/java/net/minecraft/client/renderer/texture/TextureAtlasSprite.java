// Stand-in for Minecraft's TextureAtlasSprite: a texture with its pixels, covering the whole of its own image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation atlas, SpriteContents contents) {
        // The atlas argument is ignored here. Minecraft keeps it as atlasLocation().
        this.contents = contents;
    }

    /** Host side: the 16x16 magenta and black checkerboard the game shows for a missing texture. */
    public static TextureAtlasSprite missing() {
        NativeImage image = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) image.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return new TextureAtlasSprite(BLOCK_ATLAS, new SpriteContents(MISSING, image));
    }

    public SpriteContents contents() {
        return contents;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + contents.name() + "}";
    }
}
