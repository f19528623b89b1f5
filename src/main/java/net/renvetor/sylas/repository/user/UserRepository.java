package net.renvetor.sylas.repository.user;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.renvetor.sylas.schema.user.UserLogin;
import net.renvetor.sylas.schema.user.UserLoginData;

import org.jetbrains.annotations.NotNull;

/**
 * Interface which manages online/login-user.
 */
public interface UserRepository {

  /**
   * Add a player to the online-players.
   *
   * @param player the UUID of the player
   * @param login  the login information
   */
  void login(@NotNull UUID player, @NotNull UserLogin login);

  /**
   * Remove a player from the online-players.
   *
   * @param player the UUID of the player
   */
  void logout(@NotNull UUID player);

  /**
   * Kicks the player if online.
   *
   * @param player A uuid of the player.
   * @param reason A kick reason.
   * @return A {@link CompletableFuture future} which is completed with null if the player was
   * kicked.
   */
  CompletableFuture<Void> kick(@NotNull UUID player, @NotNull String reason);

  /**
   * Gets the points of the player.
   *
   * @param player A uuid of the player.
   * @return A {@link CompletableFuture future} which is completed with the points of the player.
   */
  CompletableFuture<Integer> getBanPoints(@NotNull UUID player);

  /**
   * Gets the accounts of a player.
   *
   * @param player A uuid of the player.
   * @return A {@link CompletableFuture future} which is completed with all known account ids of the
   * player.
   */
  CompletableFuture<List<UUID>> getAccounts(@NotNull UUID player);

  /**
   * Search for login data of a player.
   *
   * @param player A uuid of the player.
   * @return A {@link CompletableFuture future} which is completed with login data of the player.
   */
  CompletableFuture<UserLoginData> getLoginData(@NotNull UUID player);

}
