/*
 * Tests JavaScriptHelper's version parsing, the choice between the bundled detect_dynamic_video
 * script and an offered or saved script by version, script building, and evaluation that is posted
 * to the main looper rather than run at once.
 */
package com.teltetix.ezdisplay.script;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.optoma.hdcastpro.R;
import com.teltetix.ezdisplay.util.StringUtils;

import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptHelperTest {
  private final JavaScriptHelper js = new JavaScriptHelper();
  private final Context c = RuntimeEnvironment.getApplication();

  @Test
  public void versionsPickTheScript() throws Exception {
    // The version is read from the AM_JAVASCRIPT_VERSION marker; a null script gives an empty
    // string.
    assertEquals("1.2", js.extractProtocolVersion("/* AM_JAVASCRIPT_VERSION : 1.2; */"));
    assertEquals("", js.extractProtocolVersion(null));
    String raw = StringUtils.readStream(c.getResources().openRawResource(R.raw.detect_dynamic_video));
    // A null or 0.9 candidate yields the bundled raw script, while a 1.0.0 candidate is returned
    // itself.
    assertEquals(raw, js.selectAiurScript(c, null));
    assertEquals(raw, js.selectAiurScript(c, "AM_JAVASCRIPT_VERSION: 0.9;"));
    assertEquals("AM_JAVASCRIPT_VERSION: 1.0.0;", js.selectAiurScript(c, "AM_JAVASCRIPT_VERSION: 1.0.0;"));
    // After a version 3 script is saved, it beats an offered version 2.
    js.saveAiurScript(c, "AM_JAVASCRIPT_VERSION: 3;");
    assertEquals("AM_JAVASCRIPT_VERSION: 3;", js.selectAiurScript(c, "AM_JAVASCRIPT_VERSION: 2;"));
  }

  @Test
  public void scriptsAreBuiltAndRunLaterOnTheMainThread() throws Exception {
    // The built script declares the default locale and AM_SUPPORT_CACHE as true.
    String script = js.buildScript(c, "u", "");
    assertTrue(script.contains("var AM_LOCALE=\"" + Locale.getDefault() + "\";"));
    assertTrue(script.contains("var AM_SUPPORT_CACHE=\"true\";"));
    WebView web = new WebView(c);
    js.evaluateScript(c, web, script);
    // A call with a null context is dropped, and nothing is evaluated until the looper is idled.
    js.evaluateScript(null, web, "dropped");
    assertNull(shadowOf(web).getLastEvaluatedJavascript());
    ShadowLooper.idleMainLooper();
    // After idling, the last evaluated script is the built one, not "dropped".
    assertEquals(script, shadowOf(web).getLastEvaluatedJavascript());
  }
}
