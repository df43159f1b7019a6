/*
 * Checks the face text helpers. buildMediaSummary cuts a plain text to its limit, and 0 means no
 * cut. SpanFactory.format leaves the source builder's text unchanged. parse returns a
 * SpannableStringBuilder as the very same object, and a plain string comes back with its text
 * intact. The factory comes from getInstance with the test application before each test.
 */
package cn.soldalix.groups.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.text.SpannableStringBuilder;

import cn.soldalix.groups.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Texts with faces: a summary is cut to its length limit (no cut at 0), and a builder is parsed
 * in place so callers that ignore the result keep their text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpanFactoryTest {

    private SpanFactory factory;

    @Before
    public void setUp() {
        factory = SpanFactory.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void messageSummaryIsCutToItsLimit() {
        Application app = RuntimeEnvironment.getApplication();

        // Limit 5 keeps the first five characters of "hello world", giving "hello". Limit 0
        // returns all eleven characters.
        assertEquals("hello", Utility.buildMediaSummary(app, null, "hello world", 5).toString());
        assertEquals("hello world", Utility.buildMediaSummary(app, null, "hello world", 0).toString());
    }

    @Test
    public void formatLeavesTheSourceAlone() {
        SpannableStringBuilder source = new SpannableStringBuilder("hello world");

        // The return value is ignored on purpose, so only the source's own text is checked
        // afterwards.
        factory.format(source, 0, 5);

        assertEquals("hello world", source.toString());
    }

    @Test
    public void parseKeepsABuilderInPlace() {
        SpannableStringBuilder sb = new SpannableStringBuilder("a [b] c");

        // assertSame checks identity, not just equal text: parse must hand back the builder it was
        // given, so callers that drop the result still hold the parsed text.
        assertSame(sb, factory.parse(sb, 0, SpanFactory.getFaceSize(RuntimeEnvironment.getApplication())));
        assertEquals("a [b] c", factory.parse("a [b] c", 0, 0).toString());
    }
}
