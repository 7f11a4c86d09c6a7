// Stand-in for Minecraft's Style (class_2583), not the real class: colour, bold, italic, underline, events, insertion.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null);

    // host-only: read by the stand-in renderer and tests
    public final class_124 color;
    public final Boolean bold;
    public final Boolean italic;
    public final Boolean underline;
    public final class_2558 clickEvent;
    public final class_2568 hoverEvent;
    public final String insertion;

    private class_2583(class_124 color, Boolean bold, Boolean italic, Boolean underline,
                       class_2558 clickEvent, class_2568 hoverEvent, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    public class_2583 method_10977(class_124 color) {
        return new class_2583(color != null && color.method_543() ? color : null, bold, italic, underline, clickEvent, hoverEvent, insertion);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underline, clickEvent, hoverEvent, insertion);
    }

    public class_2583 method_30938(Boolean underline) {
        return new class_2583(color, bold, italic, underline, clickEvent, hoverEvent, insertion);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underline, clickEvent, hoverEvent, insertion);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underline, clickEvent, hoverEvent, insertion);
    }

    public class_2583 method_10975(String insertion) {
        return new class_2583(color, bold, italic, underline, clickEvent, hoverEvent, insertion);
    }

    /** A colour replaces the colour; a modifier turns itself on; RESET clears the style. */
    public class_2583 method_27706(class_124 formatting) {
        return switch (formatting) {
            case field_1067 -> method_10982(true);
            case field_1073 -> method_30938(true);
            case field_1056 -> new class_2583(color, bold, true, underline, clickEvent, hoverEvent, insertion);
            case field_1070 -> field_24360;
            // The two formattings matched here leave the style unchanged, since it has no field
            // for them; Minecraft's Style turns on every modifier.
            case field_1051, field_1055 -> this;
            default -> method_10977(formatting);
        };
    }
}
