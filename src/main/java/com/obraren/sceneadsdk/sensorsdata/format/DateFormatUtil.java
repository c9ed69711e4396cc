/*
 * Formats millisecond timestamps into text and keeps one SimpleDateFormat per pattern per thread,
 * because a SimpleDateFormat instance must not be shared between threads. formatDate chooses a
 * pattern and asks getFormatter for the calling thread's instance. It returns an empty string when
 * no formatter can be built or when formatting throws.
 */
package com.obraren.sceneadsdk.sensorsdata.format;

import android.text.TextUtils;

import app.strings.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatUtil {

	public static final String ALT_DATE_PATTERN = StringDecoder.decode("");
	public static final String DEFAULT_DATE_PATTERN = StringDecoder.decode("");
	/**
	 * Keyed by pattern only. It is read and written only inside the synchronized getFormatter.
	 */
	private static Map<String, ThreadLocal<SimpleDateFormat>> formatterCache = new HashMap<String, ThreadLocal<SimpleDateFormat>>();

	/**
	 * 将时间戳格式化成时间的字符串格式
	 *
	 * @param dateMillis 时间戳
	 * @param pattern    格式
	 */
	public static String formatDate(long dateMillis, String pattern) {
		// A null or empty pattern falls back to the default pattern.
		if (TextUtils.isEmpty(pattern)) {
			pattern = DEFAULT_DATE_PATTERN;
		}

		Locale currentLocale = Locale.getDefault();
		SimpleDateFormat formatter = getFormatter(pattern, currentLocale);
		// The formatter is null when SimpleDateFormat rejected the pattern.
		if (formatter == null) {
			return "";
		}
		try {
			return formatter.format(dateMillis);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static synchronized SimpleDateFormat getFormatter(final String pattern, final Locale locale) {
		ThreadLocal<SimpleDateFormat> threadLocal = formatterCache.get(pattern);
		if (threadLocal == null) {
			// The ThreadLocal captures the locale of the call that created it, and each later
			// thread reusing this cached entry builds its formatter with that captured locale.
			threadLocal = new ThreadLocal<SimpleDateFormat>() {

				@Override
				protected SimpleDateFormat initialValue() {
					SimpleDateFormat format = null;
					try {
						if (locale == null) {
							format = new SimpleDateFormat(pattern, Locale.getDefault());
						} else {
							format = new SimpleDateFormat(pattern, locale);
						}
					} catch (Exception e) {
						// ignore;
					}
					return format;
				}
			};
			// Calling get here builds this thread's instance. A pattern that fails to build is
			// never cached, so each call with it builds again and returns null.
			if (threadLocal.get() != null) {
				formatterCache.put(pattern, threadLocal);
			}
		}
		return threadLocal.get();
	}
}
