/*
 * Unchecked timeout with a locale key, distinct from java.util.concurrent.TimeoutException.
 */
package net.renvetor.sylas.repository.exception;

public class TimeoutException extends RuntimeException implements TranslatableExceptionMessage {

    @Override
    public String getLocaleKey() {
        return "exception-timeout";
    }
}
