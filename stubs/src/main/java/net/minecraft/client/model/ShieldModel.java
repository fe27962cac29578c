// Stand-in for Minecraft's ShieldModel: a plate and a handle.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;

public class ShieldModel extends Model {
    private final ModelPart root;
    private final ModelPart plate;
    private final ModelPart handle;

    public ShieldModel(ModelPart root) {
        super(RenderType::entitySolid);
        this.root = root;
        this.plate = root.getChild("plate");
        this.handle = root.getChild("handle");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("plate", CubeListBuilder.create().texOffs(0, 0).addBox(-6, -11, -2, 12, 22, 1),
                PartPose.ZERO);
        mesh.getRoot().addOrReplaceChild("handle", CubeListBuilder.create().texOffs(26, 0).addBox(-1, -3, -1, 2, 6, 6),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    public ModelPart plate() {
        return plate;
    }

    public ModelPart handle() {
        return handle;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(pose, consumer, light, overlay, color);
    }
}
