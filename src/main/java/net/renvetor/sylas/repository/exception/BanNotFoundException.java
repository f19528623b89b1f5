/*
 * Unchecked exception for a missing ban, naming a locale key for its message.
 */
package net.renvetor.sylas.repository.exception;

public class BanNotFoundException extends RuntimeException implements TranslatableExceptionMessage {

    @Override
    public String getLocaleKey() {
        return "exception-bannotfound";
    }
}
