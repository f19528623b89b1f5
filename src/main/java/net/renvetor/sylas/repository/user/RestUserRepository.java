/*
 * Calls a remote HTTP service for user sessions, kicks, ban points, linked accounts and login
 * history, with one REST endpoint per operation keyed by the player's UUID. Every operation runs
 * on asyncExecutor(), builds a fresh client() and closes it in a finally block once the request
 * has completed or failed. Login and logout are fire-and-forget posts. The queries return futures
 * whose value is read from a 200 response. A 404 becomes a domain exception, and any other status
 * becomes UnknownStatusException.
 */
package net.renvetor.sylas.repository.user;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import net.renvetor.sylas.repository.RestRepository;
import net.renvetor.sylas.repository.exception.UnknownStatusException;
import net.renvetor.sylas.repository.exception.UserNotFoundException;
import net.renvetor.sylas.repository.exception.UserNotOnlineException;
import net.renvetor.sylas.schema.user.UserLogin;
import net.renvetor.sylas.schema.user.UserLoginData;

import org.jetbrains.annotations.NotNull;

public class RestUserRepository extends RestRepository implements UserRepository {

  @Override
  public void login(@NotNull UUID player, @NotNull UserLogin login) {
    // The Future returned by submit is discarded, so the caller is never told whether the post
    // succeeded.
    asyncExecutor().submit(() -> {
      Client client = client();
      try {
        requestJson(createTarget(client, "user/{uuid}/login").resolveTemplate("uuid", player))
            .post(Entity.json(login));
      } finally {
        client.close();
      }
    });
  }

  @Override
  public void logout(@NotNull UUID uniqueId) {
    asyncExecutor().submit(() -> {
      Client client = client();
      try {
        requestJson(createTarget(client, "user/{uuid}/logout").resolveTemplate("uuid", uniqueId))
            .post(newEntity());
      } finally {
        client.close();
      }
    });
  }

  @Override
  public CompletableFuture<Void> kick(@NotNull UUID player, @NotNull String reason) {
    // Running on asyncExecutor() rather than the common pool keeps these calls on the same threads
    // as login and logout. An exception thrown inside the supplier completes the returned future
    // exceptionally.
    return CompletableFuture.supplyAsync(() -> {
      Client client = client();
      try {
        Response response = testResponse(
            requestJson(createTarget(client, "user/{uuid}/kick").resolveTemplate("uuid", player))
                .header("reason", reason).post(newEntity()));

        switch (response.getStatus()) {
          case 200:
            break;
          case 404:
            // For a kick, 404 means the player is not online, not that the player is unknown.
            throw new UserNotOnlineException();
          default:
            throw new UnknownStatusException(response);
        }

        // Null is the only value a Void future can carry, so it signals a successful kick.
        return null;
      } finally {
        client.close();
      }
    }, asyncExecutor());
  }

  @Override
  public CompletableFuture<Integer> getBanPoints(@NotNull UUID player) {
    return CompletableFuture.supplyAsync(() -> {
      Client client = client();
      try {
        Response response = testResponse(
            requestJson(createTarget(client, "user/{uuid}/points").resolveTemplate("uuid", player))
                .get());

        switch (response.getStatus()) {
          case 200:
            // The entity is read inside the try so the body is consumed before the finally block
            // closes the client.
            return response.readEntity(Integer.class);
          case 404:
            throw new UserNotFoundException();
          default:
            throw new UnknownStatusException(response);
        }
      } finally {
        client.close();
      }
    }, asyncExecutor());
  }

  @Override
  public CompletableFuture<List<UUID>> getAccounts(@NotNull UUID player) {
    return CompletableFuture.supplyAsync(() -> {
      Client client = client();
      try {
        Response response = testResponse(
            requestJson(
                createTarget(client, "accounts/player/{player}").resolveTemplate("player", player))
                .get());

        switch (response.getStatus()) {
          case 200:
            // The anonymous GenericType subclass keeps the List<UUID> type argument at runtime,
            // which erasure would otherwise lose during deserialization.
            return response.readEntity(new GenericType<List<UUID>>() {
            });
          case 404:
            throw new UserNotFoundException();
          default:
            throw new UnknownStatusException(response);
        }
      } finally {
        client.close();
      }
    }, asyncExecutor());
  }

  @Override
  public CompletableFuture<UserLoginData> getLoginData(@NotNull UUID player) {
    return CompletableFuture.supplyAsync(() -> {
      Client client = client();
      try {
        Response response = testResponse(
            requestJson(
                createTarget(client, "user/{uuid}/logins").resolveTemplate("uuid", player)).get());

        switch (response.getStatus()) {
          case 200:
            return response.readEntity(UserLoginData.class);
          case 404:
            throw new UserNotFoundException();
          default:
            throw new UnknownStatusException(response);
        }
      } finally {
        client.close();
      }
    }, asyncExecutor());
  }
}
