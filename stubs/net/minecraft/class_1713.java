// Stand-in for Minecraft's SlotActionType (class_1713), not the real enum.
package net.minecraft;

public enum class_1713 {
    field_7790
}
