/*
 * String helpers for reading text streams, generating JavaScript variable declarations and
 * escaping text for a JavaScript string literal.
 */
package com.teltetix.ezdisplay.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class StringUtils {

    public static String readStream(InputStream is) throws IOException {
        // Decodes with the platform default charset and leaves the stream open for the caller to
        // close.
        InputStreamReader in = new InputStreamReader(is);
        StringWriter out = new StringWriter();

        char[] buffer = new char[512];
        int count = 0;

        while ((count = in.read(buffer, 0, 512)) != -1) {
            out.write(buffer, 0, count);
        }

        return out.toString();
    }

    public static String buildJsVariables(Map<String, Object> varMap) {
        StringBuilder varScript = new StringBuilder();
        Iterator<String> iter = varMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = varMap.get(key);

            // Only Boolean and Integer are written bare, e.g. {"A": 5} gives var A=5; while {"B":
            // "x"} gives var B="x"; declarations follow the map's iteration order.
            if (value instanceof Boolean || value instanceof Integer) {
                varScript.append("var " + key + "=" + value + ";");
            } else { //Any other value is quoted as a string
                varScript.append("var " + key + "=\"" + value + "\";");
            }
        }

        return varScript.toString();
    }


    public static String escapeString(String input) {
        Date start = new Date();

        // Backslashes are doubled first so those added by the later steps are not doubled again,
        // e.g. a'b becomes a\'b; input must be non-null.
        String result = input.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");
        result = result.replace("'", "\\'");
        result = result.replace("\n", "\\n");
        result = result.replace("\r", "\\r");
        result = result.replace("\f", "\\f");

        Date end = new Date();
        long total = end.getTime() - start.getTime();
        Log.i("StringUtils", "[escapeString] - " + (total / (double) 1000) + " seconds.");
        return result;
    }
}
