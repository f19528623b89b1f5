/*
 * Unchecked exception for a target already banned, naming a locale key for its message.
 */
package net.renvetor.sylas.repository.exception;

public class TargetAlreadyBannedException extends RuntimeException implements TranslatableExceptionMessage {

    @Override
    public String getLocaleKey() {
        return "exception-targetalreadybanned";
    }
}
