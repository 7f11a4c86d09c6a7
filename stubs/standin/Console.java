// The stand-in game's console (host part), not Minecraft's: each input line is a player's command or a game happening.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.*;

public final class Console {
    private static final String HELP = "Lines: join <name> [op] [creative], leave, as <name>, /<command>, console /<command>,"
            + " kill <entity>, mine <block>, harvest <block> [young] [below <block>], fish [n], trade [n], biome <biome>,"
            + " give <item> [n], craft <item> [n], hold <item>, use, tooltip <item>, inv, tab tools, tick [n] (20 = 1 s),"
            + " complete <partial>, screen, click <x> <y> | click <text>, scroll <x> <y> <amount>, type <text>, key <name>,"
            + " slot <n>, close, save, stop, help.";
    private final Map<class_3222, Integer> shown = new LinkedHashMap<>();
    private StandInGame game;
    private class_3222 player;
    private int consoleShown;

    public static void main(String[] args) throws IOException {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info"); // mvn -q sets it to error
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        Path dir = Path.of(args.length > 0 ? args[0] : "run");
        Console console = new Console();
        console.game = StandInGame.start(dir);
        say("Stand-in game in " + dir.toAbsolutePath().normalize() + ". Type help for the lines;"
                + " end of input saves and stops. Start with: join Steve op creative");
        boolean echo = !terminal();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in,
                Charset.forName(System.getProperty("stdout.encoding", "UTF-8"))));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (echo && !line.isBlank()) {
                say("> " + line);
            }
            console.run(line.stripLeading());
        }
        console.game.stop();
        say("Saved and stopped.");
    }

    private static boolean terminal() {
        try {
            return (boolean) java.io.Console.class.getMethod("isTerminal").invoke(System.console());
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return System.console() != null;
        }
    }

    private void run(String line) {
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        StandInClient client = game.client();
        try {
            switch (w[0]) {
                case "" -> {
                }
                case "help" -> say(HELP);
                case "join" -> {
                    player = game.join(w[1], has(w, "op"), has(w, "creative"));
                    shown.putIfAbsent(player, 0);
                }
                case "leave" -> {
                    game.leave(me());
                    player = null;
                }
                case "as" -> {
                    game.setClientPlayer(player = game.player(w[1]));
                    if (player == null) {
                        throw new IllegalArgumentException("not online: " + w[1]);
                    }
                }
                case "console" -> game.consoleCommand(rest);
                case "kill" -> game.kill(me(), w[1]);
                case "mine" -> game.mine(me(), w[1]);
                case "harvest" -> {
                    class_2680 state = block(w[1]);
                    if (state.method_26204() instanceof class_2302 crop && !has(w, "young")) {
                        state = crop.method_9828(crop.method_9827());
                    }
                    int below = Arrays.asList(w).indexOf("below");
                    game.harvest(me(), state, below > 0 ? block(w[below + 1]) : null);
                }
                case "fish" -> game.fish(me(), number(w, 1));
                case "trade" -> game.trade(me(), number(w, 1));
                case "biome" -> game.setBiome(me(), w[1]);
                case "give" -> game.give(me(), w[1], number(w, 2));
                case "craft" -> game.craft(me(), w[1], number(w, 2));
                case "hold" -> game.hold(me(), w[1]);
                case "use" -> game.use(me());
                case "tooltip" -> print("tooltip: ", game.tooltip(w[1]));
                case "inv" -> {
                    class_1661 inventory = me().method_31548();
                    for (int slot = 0; slot < inventory.method_5439(); slot++) {
                        if (!inventory.method_5438(slot).method_7960()) {
                            say("slot " + slot + ": " + inventory.method_5438(slot));
                        }
                    }
                    say("xp: " + me().field_7495);
                }
                case "tab" -> {
                    if (!rest.equals("tools")) {
                        throw new IllegalArgumentException("only: tab tools");
                    }
                    FabricItemGroupEntries entries = new FabricItemGroupEntries();
                    ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).invoker().modifyEntries(entries);
                    print("tools: ", entries.getDisplayStacks().stream().map(class_1799::toString).toList());
                }
                case "tick" -> game.tick(number(w, 1));
                case "complete" -> say("suggestions: " + String.join(" ", game.complete(player, line.substring(w[0].length()).stripLeading())));
                case "screen" -> {
                    class_437 screen = client.screen();
                    say("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
                    print("", client.screenLines());
                    if (player != null && player.field_7512 != null) {
                        print("chest: ", game.containerLines(player));
                    }
                }
                case "click" -> {
                    if (w.length == 3 && w[1].matches("[\\d.]+")) {
                        client.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    } else if (!client.clickText(rest)) {
                        throw new IllegalArgumentException("no text on the screen contains: " + rest);
                    }
                }
                case "scroll" -> client.scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "type" -> client.type(rest);
                case "key" -> client.key(w[1]);
                case "slot" -> game.clickSlot(me(), Integer.parseInt(w[1]));
                case "close" -> {
                    client.close();
                    me().field_7512 = null;
                }
                case "save" -> game.save();
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("unknown line (type help): " + line);
                    }
                    game.command(me(), line);
                }
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            say("error: missing argument (type help)");
        } catch (RuntimeException exception) { // unknown ids, bad numbers, no player
            say("error: " + (exception.getMessage() != null ? exception.getMessage() : exception));
        }
        shown.replaceAll((who, count) -> {
            List<String> chat = game.chat(who);
            print("[" + who.method_7334().getName() + "] ", chat.subList(count, chat.size()));
            return chat.size();
        });
        List<String> output = game.consoleOutput();
        print("[console] ", output.subList(consoleShown, output.size()));
        consoleShown = output.size();
    }

    private class_3222 me() {
        if (player == null) {
            throw new IllegalStateException("no current player: join <name> or as <name> first");
        }
        return player;
    }

    private static class_2680 block(String id) {
        return StandInGame.lookup(class_7923.field_41175, id, "方块").method_9564();
    }

    private static boolean has(String[] words, String word) {
        return Arrays.asList(words).contains(word);
    }

    private static int number(String[] words, int index) {
        return words.length > index ? Integer.parseInt(words[index]) : 1;
    }

    private static void say(Object text) {
        System.out.println(text);
    }

    private static void print(String title, List<String> lines) {
        lines.forEach(text -> say(title + text));
    }
}
