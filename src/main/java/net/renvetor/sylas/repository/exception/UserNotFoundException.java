/*
 * Unchecked exception for an unknown user, naming a locale key for its message.
 */
package net.renvetor.sylas.repository.exception;

public class UserNotFoundException extends RuntimeException implements TranslatableExceptionMessage {
    @Override
    public String getLocaleKey() {
        return "exception-usernotfound";
    }
}
