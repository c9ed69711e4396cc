/*
 * Stand-in for the string-hiding tool's runtime, which can't be had here and is not rebuilt:
 * resolve hands back the text it is given, unchanged (no decoding).
 */
package app.support.base.lang.text;

public class StringResolver {

    public String resolve(String text, String key) {
        return text;
    }
}
