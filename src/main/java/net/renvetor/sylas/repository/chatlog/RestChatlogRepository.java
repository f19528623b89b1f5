/*
 * Creates chatlogs through a REST call on the repository's async executor: a fresh client posts an
 * empty entity to the chatlog path with the target as a header, and the status decides the result.
 */
package net.renvetor.sylas.repository.chatlog;

import java.util.concurrent.CompletableFuture;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Response;

import net.renvetor.sylas.repository.RestRepository;
import net.renvetor.sylas.repository.exception.ChatlogNoMessageException;
import net.renvetor.sylas.repository.exception.UnknownStatusException;

import org.jetbrains.annotations.NotNull;

public class RestChatlogRepository extends RestRepository implements ChatlogRepository {

    @Override
    public CompletableFuture<String> createChatlog(@NotNull String target) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                Response response = testResponse(createJsonTarget(client, "chatlog").header("target", target).post(newEntity()));

                // Status 200 yields the body as text; 404 and any other status throw, which fails
                // the returned future.
                switch (response.getStatus()) {
                    case 200:
                        return response.readEntity(String.class);
                    case 404:
                        throw new ChatlogNoMessageException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                // Closing in finally frees the per-call client even when a status throws.
                client.close();
            }
        }, asyncExecutor());
    }
}
