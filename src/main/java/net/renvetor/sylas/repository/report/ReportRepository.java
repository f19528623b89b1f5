/*
 * Declares the report operations: reason catalogue access, filing, finding and selecting reports,
 * paging active ones, assignment, judgement and reward collection. Calls that reach the service
 * return futures, while findReportReason and listReportReasonsNow answer directly.
 */
package net.renvetor.sylas.repository.report;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.renvetor.sylas.schema.Pagination;
import net.renvetor.sylas.schema.ban.BanReason;
import net.renvetor.sylas.schema.report.Report;
import net.renvetor.sylas.schema.report.ReportJudgement;
import net.renvetor.sylas.schema.report.ReportReason;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReportRepository {

    CompletableFuture<List<ReportReason>> listReportReasons();

    Optional<ReportReason> findReportReason(String id);

    /**
     * Blocking counterpart of listReportReasons for callers that need the list at once.
     */
    List<ReportReason> listReportReasonsNow();

    /**
     * Appendant and flags may be null; the other arguments are marked not null.
     */
    CompletableFuture<String> report(@NotNull String issuer, @NotNull UUID target, @NotNull ReportReason reason, @Nullable String appendant, @Nullable List<String> flags);

    CompletableFuture<Report> findReport(String id);

    CompletableFuture<Void> selectReport(String id, UUID uuid);

    CompletableFuture<Pagination<Report>> listActiveReports(int page, int itemsPerPage, List<String> acceptedReasons);

    /**
     * The autoAssign flag is a nullable Boolean object rather than a primitive.
     */
    CompletableFuture<Report> autoAssign(UUID moderator, List<String> acceptedReasonIds, Boolean autoAssign);

    CompletableFuture<Report> getReportSelection(@NotNull UUID uuid);

    CompletableFuture<String> judgeReport(@NotNull Report report, @NotNull ReportJudgement reportJudgement, @Nullable UUID moderator, @Nullable BanReason reason);

    CompletableFuture<Integer> collectRewards(@NotNull UUID issuer);
}
