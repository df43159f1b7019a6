/*
 * Checks that PublishPaymentFragment.parseAmount trims spaces and returns 12.5 for " 12.5 ", and
 * returns null for zero, a negative number, words or empty text.
 */
package cn.soldalix.architecture.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The amount of a payment notice must be a number above zero.
 */
public class PublishPaymentFragmentTest {

    @Test
    public void amountIsAPositiveNumber() {
        assertEquals(12.5, PublishPaymentFragment.parseAmount(" 12.5 "), 0.0001);
        assertNull(PublishPaymentFragment.parseAmount("0"));
        assertNull(PublishPaymentFragment.parseAmount("-3"));
        assertNull(PublishPaymentFragment.parseAmount("ten"));
        assertNull(PublishPaymentFragment.parseAmount(""));
    }
}
