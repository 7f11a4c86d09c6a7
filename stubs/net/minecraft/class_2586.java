// Stand-in for Minecraft's BlockEntity (class_2586), not the real class: only the type, for the block-break event.
package net.minecraft;

public class class_2586 {
}
