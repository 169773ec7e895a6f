// Stand-in for the platform browser's URL helper (com.android.browser.UrlUtils): own code that turns
// what the user typed into an address to load.
package com.android.browser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class UrlUtils {

    /** "http://x", "about:blank", "javascript:..", "mailto:..": has a scheme. */
    private static final Pattern WITH_SCHEME =
            Pattern.compile("(?i)^([a-z][a-z0-9+.\\-]*://\\S+|(about|javascript|mailto):\\S.*)$");

    /** localhost, an IPv4 address or a dotted host name, with optional port and path. */
    private static final Pattern HOST_LIKE = Pattern.compile(
            "(?i)^(localhost|\\d{1,3}(\\.\\d{1,3}){3}|([a-z0-9\\-]+\\.)+[a-z]{2,})(:\\d+)?([/?#]\\S*)?$");

    /**
     * @return the input as a URL ("http://" added when it has no scheme), else, when canBeSearch,
     *         the search template (holding %s) filled with the encoded words, else null
     */
    public static String smartUrlFilter(String searchTemplate, String input, boolean canBeSearch) {
        if (input == null) {
            return null;
        }
        String in = input.trim();
        if (in.isEmpty()) {
            return null;
        }
        if (WITH_SCHEME.matcher(in).matches()) {
            return in;
        }
        if (HOST_LIKE.matcher(in).matches()) {
            return "http://" + in;
        }
        if (canBeSearch && searchTemplate != null) {
            try {
                return String.format(searchTemplate, URLEncoder.encode(in, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }
}
