// The stand-in game's client (host part), not Minecraft's: shows the current screen and clicks or types into it.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

public final class StandInClient {
    private static final Map<String, Integer> KEYS = Map.of("enter", class_3675.field_31957, "backspace", class_3675.field_31986,
            "tab", class_3675.field_31948, "escape", class_3675.field_31958,
            "left", 263, "right", 262, "up", 265, "down", 264);
    private final class_310 client = new class_310();

    public class_310 minecraft() {
        return client;
    }

    public class_437 screen() {
        return client.field_1755;
    }

    public void openScreen(class_437 screen) {
        client.method_1507(screen);
    }

    public List<String> screenLines() {
        List<String> lines = new ArrayList<>();
        for (class_332.DrawnText text : render().texts) {
            lines.add(text.x() + "," + text.y() + ": " + text.text());
        }
        return lines;
    }

    public boolean clickText(String text) {
        class_332.DrawnText found = null;
        for (class_332.DrawnText drawn : render().texts) {
            if (!drawn.tooltip() && drawn.text().contains(text)) {
                found = drawn;
            }
        }
        if (found == null) {
            return false;
        }
        click(found.x() + found.width() / 2.0, found.y() + 4);
        return true;
    }

    public void click(double x, double y) {
        client.field_1729.moveTo(x, y);
        render();
        if (screen() != null) {
            // Only a press reaches the screen; Minecraft's mouse handler also sends a release
            // (mouseReleased) when the button goes up, which this stub never does.
            screen().method_25402(x, y, 0);
        }
        render();
    }

    public void scroll(double x, double y, double amount) {
        client.field_1729.moveTo(x, y);
        render();
        if (screen() != null) {
            screen().method_25401(x, y, 0.0, amount);
        }
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen() != null) {
                screen().method_25400(c, 0);
            }
        }
    }

    public void key(String name) {
        Integer code = KEYS.get(name.toLowerCase(Locale.ROOT));
        if (code == null) {
            throw new IllegalArgumentException("Unknown key: " + name + " (keys: " + KEYS.keySet() + ")");
        }
        if (screen() != null) {
            // Likewise only a key press is sent here, never a key release.
            screen().method_25404(code, 0, 0);
        }
    }

    public void close() {
        client.method_1507(null);
    }

    private class_332 render() {
        class_332 context = new class_332();
        class_437 screen = screen();
        if (screen != null) {
            screen.method_25394(context, (int) client.field_1729.method_1603(), (int) client.field_1729.method_1604(), 0.0F);
        }
        return context;
    }
}
