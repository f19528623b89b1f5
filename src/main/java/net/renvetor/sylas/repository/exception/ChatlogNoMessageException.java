/*
 * Unchecked exception thrown when the chatlog endpoint answers 404.
 */
package net.renvetor.sylas.repository.exception;

public class ChatlogNoMessageException extends RuntimeException {
}
