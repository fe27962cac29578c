// Stand-in for Minecraft's Options: the keys and settings calrobex reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay");
    public boolean hideGui;
    public boolean advancedItemTooltips;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    /**
     * This is always first person, as there is no setCameraType, which the game's Options has for
     * switching views.
     */
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }
}
