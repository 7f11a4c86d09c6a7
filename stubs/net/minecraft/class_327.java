// Stand-in for Minecraft's TextRenderer (class_327), not the real class: every character is 6 px wide, CJK too.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            int[] chars = paragraph.codePoints().toArray();
            int start = 0;
            do {
                int end = Math.min(chars.length, start + Math.max(1, width / 6));
                int next = end;
                // Break at the last space that fits, if there is one
                for (int i = end; end < chars.length && i > start; i--) {
                    if (chars[i] == ' ') {
                        end = i;
                        next = i + 1;
                        break;
                    }
                }
                lines.add(new class_5481(new String(chars, start, end - start)));
                start = next;
            } while (start < chars.length);
        }
        return lines;
    }
}
