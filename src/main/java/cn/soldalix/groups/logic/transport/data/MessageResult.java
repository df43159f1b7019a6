/*
 * Lets screens read the message text of any reply type that implements it.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A reply that carries the server's message text, which the screens show when the reply
 * reports an error.
 */
public interface MessageResult {

    String getMessage();
}
