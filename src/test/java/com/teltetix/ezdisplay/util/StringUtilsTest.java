/*
 * Checks three StringUtils helpers: reading a whole stream, turning a map into JavaScript var
 * statements, and backslash-escaping quotes and control characters.
 */
package com.teltetix.ezdisplay.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
  @Test
  public void readsBuildsAndEscapes() throws Exception {
    // 1300 x characters plus "end", so a result cut short would miss the ending.
    String text = new String(new char[1300]).replace('\0', 'x') + "end";
    assertEquals(text, StringUtils.readStream(new ByteArrayInputStream(text.getBytes())));
    Map<String, Object> vars = new LinkedHashMap<>();
    vars.put("A", 1);
    vars.put("B", true);
    vars.put("C", 2L);
    // Integer and Boolean values appear bare while the Long 2L is quoted; LinkedHashMap keeps the
    // A, B, C order.
    assertEquals("var A=1;var B=true;var C=\"2\";", StringUtils.buildJsVariables(vars));
    assertEquals("a\\\\b\\\"c\\'d\\ne\\rf\\f", StringUtils.escapeString("a\\b\"c'd\ne\rf\f"));
  }
}
