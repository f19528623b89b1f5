/*
 * Builds the REST client for the loader framework: every load call ignores its arguments and
 * returns a new Client with the Gson helper registered and connect and read timeouts of 5000
 * milliseconds.
 */
package net.renvetor.sylas.repository;

import java.util.Optional;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import net.renvetor.meybee.api.provider.ProviderLoader;

import org.jetbrains.annotations.NotNull;

public class RestClientProvider implements ProviderLoader<Client> {

    @Override
    public @NotNull Optional<Client> load(Object... objects) {
        Client client = ClientBuilder.newClient()
                .register(new GsonRestHelper())
                // Custom providers first, so that Gson and not Jersey's plain reader reads JSON strings.
                .property("jersey.config.workers.legacyOrdering", true)
                .property("jersey.config.client.readTimeout", 5000L)
                .property("jersey.config.client.connectTimeout", 5000L);
        // Optional.of means the result is never empty.
        return Optional.of(client);
    }
}
