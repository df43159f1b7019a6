/*
 * Extends the push SDK's PushService without adding or overriding anything.
 */
package cn.soldalix.groups.logic.services;

import com.igexin.sdk.PushService;

public class GTPushServer extends PushService {
}
