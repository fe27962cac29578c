// Stand-in for Minecraft's BakedQuad: four vertices of 8 ints (x, y, z as float bits, colour, u, v, light, normal).
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    public static final int STRIDE = 8;

    protected final int[] vertices;
    protected final int tintIndex;
    protected final Direction direction;
    protected final TextureAtlasSprite sprite;

    /**
     * shade is dropped here; the real quad keeps it for isShade.
     */
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
    }

    /** Host side: a quad from four corners (x, y, z each) with its UVs spread over the sprite's corners. */
    public static BakedQuad of(float[][] corners, int tintIndex, Direction direction, TextureAtlasSprite sprite) {
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        int[] data = new int[4 * STRIDE];
        for (int i = 0; i < 4; i++) {
            data[i * STRIDE] = Float.floatToRawIntBits(corners[i][0]);
            data[i * STRIDE + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[i * STRIDE + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[i * STRIDE + 3] = -1;
            data[i * STRIDE + 4] = Float.floatToRawIntBits(uv[i][0]);
            data[i * STRIDE + 5] = Float.floatToRawIntBits(uv[i][1]);
        }
        return new BakedQuad(data, tintIndex, direction, sprite, true);
    }

    public int[] getVertices() {
        return vertices;
    }

    public boolean isTinted() {
        return tintIndex != -1;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public Direction getDirection() {
        return direction;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
