package com.alsarex.main;

/**
 * Makes JavaScript source text from Java strings.
 */
public class JavascriptUtil {

    /**
     * Returns text as a double-quoted JavaScript string literal. Besides quotes, backslashes and
     * line ends, it writes as a 4-digit unicode escape every character that a "javascript:" URL
     * could alter on its way: '%' (the WebView percent-decodes the URL), '#', '<', '>', quotes,
     * control characters and everything beyond ASCII, so the literal is plain ASCII.
     */
    public static String makeJsString(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c < 0x20 || c > 0x7e || c == '%' || c == '#' || c == '<' || c == '>' || c == '\'') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
