/*
 * Unchecked exception for a user who is not online, with a locale key.
 */
package net.renvetor.sylas.repository.exception;

public class UserNotOnlineException extends RuntimeException implements TranslatableExceptionMessage {

    @Override
    public String getLocaleKey() {
        return "exception-usernotonline";
    }
}
