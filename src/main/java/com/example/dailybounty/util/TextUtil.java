/*
 * Builds styled chat text: one-colour info, success and error lines, a status line for one task's
 * progress, and a completion notice with a clickable claim command.
 */
package com.example.dailybounty.util;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/** Styled chat lines shared by commands and trackers. */
public final class TextUtil {
    private TextUtil() {
    }

    public static class_5250 info(String message) {
        return class_2561.method_43470(message).method_27692(class_124.field_1054);
    }

    public static class_5250 success(String message) {
        return class_2561.method_43470(message).method_27692(class_124.field_1060);
    }

    public static class_5250 error(String message) {
        return class_2561.method_43470(message).method_27692(class_124.field_1061);
    }

    public static class_5250 taskLine(String period, String title, String id, int current, int amount, boolean claimed) {
        // Claimed takes precedence, so a claimed task shows as claimed even when current is below
        // amount. For example, 5/5 unclaimed is claimable and 3/5 unclaimed is in progress.
        boolean claimable = !claimed && current >= amount;
        String status = claimed ? "已领取" : claimable ? "可领取" : "进行中";
        class_124 color = claimed ? class_124.field_1080 : claimable ? class_124.field_1060 : class_124.field_1068;
        return class_2561.method_43470("[" + period + "] " + title + " " + current + "/" + amount
                + " (" + id + ") " + status).method_27692(color);
    }

    public static class_5250 taskCompleted(String title, String id) {
        // One string serves as both the visible command text and the value of the click event, so
        // the shown and attached commands cannot drift apart.
        String command = "/bounty claim " + id;
        return success("悬赏任务「" + title + "」已完成！点击 ")
                .method_10852(class_2561.method_43470(command).method_27694(style -> style
                        .method_10977(class_124.field_1075)
                        .method_30938(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, command))))
                .method_10852(success(" 领取奖励。"));
    }
}
