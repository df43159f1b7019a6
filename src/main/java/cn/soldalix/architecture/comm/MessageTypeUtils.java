/*
 * Matches a message type string against a fixed set of codes; null or any other code gives false.
 */
package cn.soldalix.architecture.comm;

/**
 * Checks on message type codes.
 */
public class MessageTypeUtils {

    /** Approval (1001), document (1248), leave (1050) and curriculum approval (1235) messages. */
    public static boolean isApprovalType(String type) {
        return "1001".equals(type) || "1248".equals(type) || "1050".equals(type) || "1235".equals(type);
    }
}
