// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf;

/**
 * Names the style of validation messages; this stand-in writes one style only.
 */
public final class MessageStyle {

    private MessageStyle() {
    }

    public static MessageStyle apply(String style) {

        return new MessageStyle();
    }
}
