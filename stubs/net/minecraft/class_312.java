// Stand-in for Minecraft's Mouse (class_312), not the real class: a position the stand-in client moves.
package net.minecraft;

public class class_312 {
    private double x = -1;
    private double y = -1;

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
