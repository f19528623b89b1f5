/*
 * Unchecked exception for a modification made too early, naming a locale key for its message.
 */
package net.renvetor.sylas.repository.exception;

public class TooEarlyModificationException extends RuntimeException implements TranslatableExceptionMessage {
    @Override
    public String getLocaleKey() {
        return "exception-tooearlymodification";
    }
}
