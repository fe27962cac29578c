// Stand-in for Minecraft's SpriteContents: a sprite's name and pixels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final NativeImage image;

    public SpriteContents(ResourceLocation name, NativeImage image) {
        this.name = name;
        this.image = image;
    }

    public ResourceLocation name() {
        return name;
    }

    /**
     * The whole image's width; Minecraft's gives one animation frame's width.
     */
    public int width() {
        return image.getWidth();
    }

    public int height() {
        return image.getHeight();
    }

    public NativeImage getOriginalImage() {
        return image;
    }
}
