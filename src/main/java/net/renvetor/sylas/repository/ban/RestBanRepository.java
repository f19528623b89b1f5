/*
 * Client for the moderation service's ban endpoints. Each call builds a fresh client, sends one
 * request on the shared executor and closes the client in a finally block. It then maps the HTTP
 * status either to a result or to an exception, which the returned future carries. Ban and pardon
 * reasons are fetched once and kept as futures. The lookup methods read these without waiting, so
 * a lookup finds nothing until the matching list has arrived.
 */
package net.renvetor.sylas.repository.ban;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import net.renvetor.meybee.api.future.Futures;
import net.renvetor.sylas.repository.RestRepository;
import net.renvetor.sylas.repository.exception.BanNotFoundException;
import net.renvetor.sylas.repository.exception.PardonNotOverriddenException;
import net.renvetor.sylas.repository.exception.TargetAlreadyBannedException;
import net.renvetor.sylas.repository.exception.UnknownStatusException;
import net.renvetor.sylas.schema.Pagination;
import net.renvetor.sylas.schema.ban.Ban;
import net.renvetor.sylas.schema.ban.BanReason;
import net.renvetor.sylas.schema.ban.BanType;
import net.renvetor.sylas.schema.ban.PardonReason;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Caches ban and pardon reasons, and each request runs on its own client that is closed afterwards.
 */
public class RestBanRepository extends RestRepository implements BanRepository {

    /**
     * Set by the first call to the list method and never reset, so every later call returns this
     * same future, whether it completed or failed.
     */
    private CompletableFuture<List<BanReason>> banReasons;
    private CompletableFuture<List<PardonReason>> pardonReasons;

    public RestBanRepository() {
        // Starts loading both reason lists in the background right after construction, so that
        // later lookups can find them without an explicit load.
        Futures.scheduledExecutor().execute(() -> {
            listBanReasons();
            listPardonReasons();
        });
    }

    @Override
    public synchronized CompletableFuture<List<BanReason>> listBanReasons() {
        if(banReasons == null) {
            banReasons = CompletableFuture.supplyAsync(() -> {
                Client client = client();

                try {
                    // testResponse throws TimeoutException for 408 or 504 before the body is read;
                    // inside supplyAsync that exception becomes the future's failure.
                    Response response = testResponse(createJsonTarget(client, "ban/reasons").get());

                    // The anonymous GenericType subclass keeps List<BanReason> available at
                    // runtime, which the Gson reader needs to build BanReason elements.
                    return response.readEntity(new GenericType<List<BanReason>>() {
                    });
                } finally {
                    // Releases the client whether reading the body succeeded or threw.
                    client.close();
                }
            }, asyncExecutor());
        }

        return banReasons;
    }

    @Override
    public Optional<BanReason> findBanReason(String id) {
        // Never blocks: getNow yields an empty list while the load is pending, and exceptionally
        // turns a failed load into an empty list too, so both cases give Optional.empty(). Ids
        // match ignoring case, so "HACKING" finds "hacking".
        return listBanReasons().exceptionally(throwable -> Collections.emptyList()).getNow(Collections.emptyList()).stream().filter(banReason -> banReason.getId().equalsIgnoreCase(id)).findFirst();
    }

    @Override
    public synchronized CompletableFuture<List<PardonReason>> listPardonReasons() {
        // Same lazy single load as the ban reasons, guarded by the same monitor because both
        // methods synchronize on this.
        if(pardonReasons == null) {
            pardonReasons = CompletableFuture.supplyAsync(() -> {
                Client client = client();

                try {
                    Response response = testResponse(createJsonTarget(client, "pardon/reasons").get());

                    return response.readEntity(new GenericType<List<PardonReason>>() {
                    });
                } finally {
                    client.close();
                }
            }, asyncExecutor());
        }

        return pardonReasons;
    }

    @Override
    public Optional<PardonReason> findPardonReason(String id) {
        // Like findBanReason: empty while loading or after a failed load, and the id match ignores
        // case.
        return listPardonReasons().exceptionally(throwable -> Collections.emptyList()).getNow(Collections.emptyList()).stream().filter(pardonReason -> pardonReason.getId().equalsIgnoreCase(id)).findFirst();
    }

    @Override
    public CompletableFuture<Void> delete(String id) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // resolveTemplate fills {id} and encodes the value, slashes included, so the id
                // stays a single path segment.
                WebTarget webTarget = createTarget(client, "ban/{id}").resolveTemplate("id", id);
                Response response = testResponse(requestJson(webTarget).delete());

                switch (response.getStatus()) {
                    case 200:
                        // On success the future completes with null. A 404 fails it with
                        // BanNotFoundException, and any other status fails it with
                        // UnknownStatusException naming that status.
                        return null;
                    case 404:
                        throw new BanNotFoundException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Ban> findBan(String id) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client, "ban/{id}").resolveTemplate("id", id);
                Response response = testResponse(requestJson(webTarget).get());

                switch (response.getStatus()) {
                    case 200:
                        // The body is decoded into a Ban through the Gson reader.
                        return response.readEntity(Ban.class);
                    case 404:
                        throw new BanNotFoundException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<String> ban(@NotNull String issuer, @NotNull UUID target, @NotNull BanReason reason, @NotNull String appendant, @Nullable Boolean silent, @Nullable Boolean supervised) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // All ban data travels in request headers; the body is only the empty JSON object
                // from newEntity. The reason is sent by its id, while the target UUID and the
                // Boolean flags are handed to the client as objects to be written as header text.
                Response response = testResponse(createJsonTarget(client, "ban").header("issuer", issuer).header("target", target).header("reasonId", reason.getId()).header("appendant", appendant).header("silent", silent).header("supervised", supervised).post(newEntity()));

                switch (response.getStatus()) {
                    case 200:
                        // On 200 the body is the new ban's id; a 409 is reported as
                        // TargetAlreadyBannedException.
                        return response.readEntity(String.class);
                    case 409:
                        throw new TargetAlreadyBannedException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Void> pardon(@NotNull String pardoner, @NotNull String id, @NotNull PardonReason reason, @NotNull String appendant, @Nullable Boolean silent, @Nullable Boolean supervised) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client, "ban/{id}/pardon").resolveTemplate("id", id);
                // Uses the same header scheme as ban, posted to the ban's pardon sub-path with the
                // pardoner in place of the issuer.
                Response response = testResponse(requestJson(webTarget).header("pardoner", pardoner).header("reasonId", reason.getId()).header("appendant", appendant).header("silent", silent).header("supervised", supervised).post(newEntity()));

                switch (response.getStatus()) {
                    case 200:
                        return null;
                    case 404:
                        throw new BanNotFoundException();
                    // A 409 is reported as PardonNotOverriddenException; the tests reach it by
                    // pardoning the same ban twice.
                    case 409:
                        throw new PardonNotOverriddenException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Ban> getActiveBan(@NotNull UUID target, @NotNull BanType type) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // The enum is sent by name(), so MUTE gives the path bans/<uuid>/active/MUTE.
                WebTarget webTarget = createTarget(client, "bans/{uuid}/active/{type}").resolveTemplate("uuid", target).resolveTemplate("type", type.name());
                Response response = testResponse(requestJson(webTarget).get());

                switch (response.getStatus()) {
                    case 200:
                        return response.readEntity(Ban.class);
                    // A 204 means no active ban of that type, and the future completes with null.
                    case 204:
                        return null;
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<List<Ban>> getActiveBans(@NotNull UUID target) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client, "bans/{uuid}/active").resolveTemplate("uuid", target);
                Response response = testResponse(requestJson(webTarget).get());

                // Only 200 counts as success here; unlike getActiveBan, no status yields null.
                if (response.getStatus() == 200) {
                    return response.readEntity(new GenericType<List<Ban>>() {});
                } else {
                    throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Pagination<Ban>> getHistory(@NotNull UUID target) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client, "bans/{uuid}/history").resolveTemplate("uuid", target);
                Response response = testResponse(requestJson(webTarget).get());

                if (response.getStatus() == 200) {
                    // Decoded as one Pagination page whose items are Ban objects.
                    return response.readEntity(new GenericType<Pagination<Ban>>() {});
                } else {
                    throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Pagination<Ban>> getUnsupervisedBans(int numberOfPages) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // numberOfPages goes out as the query parameter pages, so 1 gives
                // bans/unsupervised?pages=1.
                WebTarget webTarget = createTarget(client, "bans/unsupervised").queryParam("pages", numberOfPages);
                Response response = testResponse(requestJson(webTarget).get());

                if (response.getStatus() == 200) {
                    return response.readEntity(new GenericType<Pagination<Ban>>() {});
                } else {
                    throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Object> supervise(@NotNull String id, @NotNull UUID supervisor, @NotNull BanReason reason) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client, "ban/{id}/supervise").resolveTemplate("id", id);
                // The reason is sent by id in a header; on 200 the CompletableFuture<Object>
                // completes with null, and 404 gives BanNotFoundException.
                Response response = testResponse(requestJson(webTarget).header("supervisor", supervisor).header("reasonId", reason.getId()).post(newEntity()));

                switch (response.getStatus()) {
                    case 200:
                        return null;
                    case 404:
                        throw new BanNotFoundException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }
}
