/*
 * Wraps one express address made of area, address and phone strings.
 */
package cn.soldalix.groups.logic.transport.data;

public class ExpressWrapper {
    public ExpressAddress express;

    public static class ExpressAddress {
        public String area;

        public String address;

        public String phone;
    }
}
