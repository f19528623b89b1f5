package net.renvetor.sylas.repository.exception;

/**
 * Thrown on 429 when reporting, with the service's text as its message.
 */
public class ReportRateLimitExceededException extends RuntimeException implements TranslatableExceptionMessage {

    /**
     * Keeps the service's text as the message; the locale key stays separate.
     */
    public ReportRateLimitExceededException(String message) {
        super(message);
    }

    @Override
    public String getLocaleKey() {
        // The key to look up; the service's text is still available from getMessage.
        return "exception-reportratelimitexceeded";
    }
}
