/*
 * Unchecked exception thrown when judging a report answers 409, with a locale key.
 */
package net.renvetor.sylas.repository.exception;

public class ReportAlreadyJudgedException extends RuntimeException implements TranslatableExceptionMessage {
    @Override
    public String getLocaleKey() {
        return "exception-reportalreadyjudged";
    }
}
