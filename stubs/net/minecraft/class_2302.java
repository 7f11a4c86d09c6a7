// Stand-in for Minecraft's CropBlock (class_2302), not the real class: a block whose states carry an age 0..max.
package net.minecraft;

public class class_2302 extends class_2248 {
    private final class_2680[] states;

    public class_2302(int maxAge) {
        states = new class_2680[maxAge + 1];
        states[0] = method_9564();
        for (int age = 1; age <= maxAge; age++) {
            states[age] = new class_2680(this, age);
        }
    }

    public int method_9827() {
        return states.length - 1;
    }

    public int method_9829(class_2680 state) {
        return state.age;
    }

    public class_2680 method_9828(int age) {
        return states[age];
    }

    public boolean method_9825(class_2680 state) {
        return method_9829(state) >= method_9827();
    }
}
