// Stand-in for Minecraft's KeyMapping: a named key that is held or not and counts its presses.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    /**
     * Unlike the real one, key and category go unused.
     */
    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
    }

    public boolean isDown() {
        return down;
    }

    /** Host side: the key goes down or up; going down counts one press (consumeClick), as the keyboard does. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
