/*
 * Pins StringUtils' edge cases. isEmpty counts only null and "" as empty, while isNotBlank also
 * rejects text that is only whitespace. nullSafeEquals treats two nulls as equal and one null as
 * unequal. The address checks accept only an http scheme, valid IPv4 octets and colon-separated
 * MAC bytes.
 */
package cn.soldalix.groups.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The string checks the screens and the server-address setting rely on. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void emptyAndBlankChecks() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
        assertFalse(StringUtils.isNotBlank("  \t"));
        assertTrue(StringUtils.isNotBlank(" a "));
        assertEquals("", StringUtils.nullToEmpty(null));
    }

    @Test
    public void equalityIsNullSafe() {
        assertTrue(StringUtils.nullSafeEquals(null, null));
        assertFalse(StringUtils.nullSafeEquals(null, "1"));
        assertFalse(StringUtils.nullSafeEquals("1", null));
        assertTrue(StringUtils.isSameIgnoreCase("Red", "red"));
    }

    @Test
    public void serverAddressChecks() {
        // ServerUrls takes a saved domain only with an http scheme.
        assertTrue(StringUtils.hasHttpScheme("HTTP://127.0.0.1:8080"));
        // The scheme check ignores case, since upper-case HTTP passed above, but any other scheme
        // fails.
        assertFalse(StringUtils.hasHttpScheme("ftp://host"));
        assertTrue(StringUtils.isValidAddress("http://127.0.0.1:8080"));
        assertFalse(StringUtils.isValidAddress("not an address"));
        assertTrue(StringUtils.isIpv4Address("192.168.1.20"));
        // Each octet must be at most 255, so 256 in the last place fails the check.
        assertFalse(StringUtils.isIpv4Address("192.168.1.256"));
        // Hex digits of either case are accepted, even mixed within one address.
        assertTrue(StringUtils.isMacAddress("AA:bb:01:23:45:67"));
    }
}
