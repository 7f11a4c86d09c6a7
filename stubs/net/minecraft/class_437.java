// Stand-in for Minecraft's Screen (class_437), not the real class: size, client, text renderer and input defaults.
package net.minecraft;

/**
 * Its method_25423 only stores the client, renderer and size, while Minecraft's Screen also calls
 * init there to build its widgets.
 */
public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
