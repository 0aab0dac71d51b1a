/*
 * Unchecked exception that carries only a text message for its callers.
 */
package app.error;

/**
 * [消息异常]
 */
public class MessageException extends RuntimeException {

	public MessageException(String message) {
		super(message);
	}
}
