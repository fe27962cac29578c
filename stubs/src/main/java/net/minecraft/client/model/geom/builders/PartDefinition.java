// Stand-in for Minecraft's PartDefinition: a part's boxes, pose and named children, baked into a ModelPart.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.Box> boxes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.Box> boxes, PartPose pose) {
        this.boxes = boxes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        // The old part's children are dropped here; the game's PartDefinition copies them onto the
        // replacing part.
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(textureWidth, textureHeight)));
        List<ModelPart.Cube> cubes = boxes.stream()
                .map(box -> new ModelPart.Cube(box.x() - box.grow(), box.y() - box.grow(), box.z() - box.grow(),
                        box.x() + box.width() + box.grow(), box.y() + box.height() + box.grow(),
                        box.z() + box.depth() + box.grow(), box.u() / (float) textureWidth,
                        box.v() / (float) textureHeight))
                .toList();
        ModelPart part = new ModelPart(cubes, parts);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
