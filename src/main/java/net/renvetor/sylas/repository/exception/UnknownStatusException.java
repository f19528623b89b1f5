package net.renvetor.sylas.repository.exception;

import javax.ws.rs.core.Response;

/**
 * Thrown when the service answers with a status that the call does not expect.
 */
public class UnknownStatusException extends RuntimeException {

    public UnknownStatusException(Response response) {
        // Reads e.g. "Unexpected status 500 Internal Server Error".
        super("Unexpected status " + response.getStatus() + " " + response.getStatusInfo().getReasonPhrase());
    }
}
