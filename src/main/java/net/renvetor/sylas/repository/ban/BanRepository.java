/*
 * Declares the ban and pardon operations an implementation must provide: reason catalogues,
 * issuing, lifting and deleting bans, reading active bans and history, and supervision. All but
 * the two reason lookups by id return a CompletableFuture; those two return an Optional directly.
 */
package net.renvetor.sylas.repository.ban;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.renvetor.sylas.schema.Pagination;
import net.renvetor.sylas.schema.ban.Ban;
import net.renvetor.sylas.schema.ban.BanReason;
import net.renvetor.sylas.schema.ban.BanType;
import net.renvetor.sylas.schema.ban.PardonReason;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BanRepository {

    CompletableFuture<List<BanReason>> listBanReasons();

    Optional<BanReason> findBanReason(String id);

    CompletableFuture<List<PardonReason>> listPardonReasons();

    Optional<PardonReason> findPardonReason(String id);

    CompletableFuture<Void> delete(String id);

    CompletableFuture<Ban> findBan(String id);

    /**
     * The silent and supervised flags are nullable Boolean objects, so an implementation can tell
     * an unset flag from an explicit false; the other parameters are marked not null.
     */
    CompletableFuture<String> ban(@NotNull String issuer, @NotNull UUID target, @NotNull BanReason reason, @NotNull String appendant, @Nullable Boolean silent, @Nullable Boolean supervised);

    CompletableFuture<Void> pardon(@NotNull String pardoner, @NotNull String id, @NotNull PardonReason reason, @NotNull String appendant, @Nullable Boolean silent, @Nullable Boolean supervised);

    CompletableFuture<Ban> getActiveBan(@NotNull UUID target, @NotNull BanType type);

    CompletableFuture<List<Ban>> getActiveBans(@NotNull UUID target);

    CompletableFuture<Pagination<Ban>> getHistory(@NotNull UUID target);

    CompletableFuture<Pagination<Ban>> getUnsupervisedBans(int numberOfPages);

    CompletableFuture<Object> supervise(@NotNull String id, @NotNull UUID supervisor, @NotNull BanReason reason);

}
