/*
 * Unchecked exception thrown on 404 from report select, assign or judge calls.
 */
package net.renvetor.sylas.repository.exception;

public class ReportNotFoundException extends RuntimeException implements TranslatableExceptionMessage {
    @Override
    public String getLocaleKey() {
        return "exception-reportnotfound";
    }
}
