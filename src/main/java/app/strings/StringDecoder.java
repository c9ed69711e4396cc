/*
 * Static entry points that forward a key to one shared StringResolver instance; decrypt simply
 * calls decode.
 */
package app.strings;

import app.support.base.lang.text.StringResolver;

public final class StringDecoder {

  private static final StringResolver decoder = new StringResolver();

  public static String decode(String key) {
    return decoder.resolve(key, "");
  }

  public static String decrypt(String key) {
    return decode(key);
  }

}
