// Stand-in for Minecraft's CommandRegistryAccess (class_7157), not the real interface: only the type.
package net.minecraft;

public interface class_7157 {
}
