package net.renvetor.sylas.repository;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.google.gson.JsonObject;

import net.renvetor.sylas.repository.exception.TimeoutException;

/**
 * Base of the REST repositories: clients from {@link RestClientProvider}, targets below the
 * service's base URL (the system property rest.url, by default http://localhost:8080/) and one
 * executor, of daemon threads, shared by all repositories.
 */
public abstract class RestRepository {

    private static final RestClientProvider CLIENT_PROVIDER = new RestClientProvider();

    /**
     * Threads are made on demand and reused. They are daemons, so pending requests never keep the
     * JVM alive at exit.
     */
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "rest-repository");
        thread.setDaemon(true);
        return thread;
    });

    protected Client client() {
        // Asks the provider on every call and throws IllegalStateException when it yields no
        // client. Callers close what they get.
        return CLIENT_PROVIDER.load().orElseThrow(IllegalStateException::new);
    }

    protected ExecutorService asyncExecutor() {
        return ASYNC_EXECUTOR;
    }

    protected WebTarget createTarget(Client client, String path) {
        // The property is read on every call, so a rest.url set later affects targets created
        // after it. The path is appended below the base.
        return client.target(System.getProperty("rest.url", "http://localhost:8080/")).path(path);
    }

    protected Invocation.Builder requestJson(WebTarget target) {
        return target.request(MediaType.APPLICATION_JSON_TYPE);
    }

    protected Invocation.Builder createJsonTarget(Client client, String path) {
        return requestJson(createTarget(client, path));
    }

    /**
     * The empty JSON object that bodiless POSTs send.
     */
    protected Entity<JsonObject> newEntity() {
        return Entity.json(new JsonObject());
    }

    /**
     * Hands the response back, but throws {@link TimeoutException} on 408 and 504.
     */
    protected Response testResponse(Response response) {
        // Runs before each caller's own status switch, so 408 and 504 never surface as
        // UnknownStatusException.
        if (response.getStatus() == 408 || response.getStatus() == 504) {
            throw new TimeoutException();
        }

        return response;
    }
}
