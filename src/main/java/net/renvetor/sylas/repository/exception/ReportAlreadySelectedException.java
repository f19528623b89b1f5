/*
 * Unchecked exception thrown when selecting or auto-assigning a report answers 409, with a locale
 * key.
 */
package net.renvetor.sylas.repository.exception;

public class ReportAlreadySelectedException extends RuntimeException implements TranslatableExceptionMessage {
    @Override
    public String getLocaleKey() {
        return "exception-reportalreadyselected";
    }
}
