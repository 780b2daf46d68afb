// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** The level's structure templates (MelvaDex builds its structures in code, so it holds none). */
public class StructureTemplateManager {
    public StructureTemplateManager() {
    }
}
