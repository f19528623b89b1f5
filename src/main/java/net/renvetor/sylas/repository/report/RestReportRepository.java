/*
 * Talks to the report REST service: each request builds its own client through client(), sends one
 * call, maps the HTTP status to a value, a null or a specific exception, and closes the client in
 * finally. The report reasons are fetched into one cached future that findReportReason and
 * listReportReasonsNow read from, and the constructor starts that fetch at once on a schedule.
 * Most calls run on asyncExecutor(); getReportSelection and judgeReport pass no executor and so
 * run on the common ForkJoinPool.
 */
package net.renvetor.sylas.repository.report;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import net.renvetor.meybee.api.future.Futures;
import net.renvetor.sylas.repository.RestRepository;
import net.renvetor.sylas.repository.exception.ReportAlreadyJudgedException;
import net.renvetor.sylas.repository.exception.ReportAlreadySelectedException;
import net.renvetor.sylas.repository.exception.ReportNotFoundException;
import net.renvetor.sylas.repository.exception.ReportRateLimitExceededException;
import net.renvetor.sylas.repository.exception.UnknownStatusException;
import net.renvetor.sylas.schema.Pagination;
import net.renvetor.sylas.schema.ban.BanReason;
import net.renvetor.sylas.schema.report.Report;
import net.renvetor.sylas.schema.report.ReportJudgement;
import net.renvetor.sylas.schema.report.ReportReason;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RestReportRepository extends RestRepository implements ReportRepository {

    /**
     * Cached fetch of the reason list; null until listReportReasons first runs, which the
     * constructor triggers immediately.
     */
    private CompletableFuture<List<ReportReason>> reportReasons;

    public RestReportRepository() {
        // Runs listReportReasons with zero delay and then every 60 minutes on the shared scheduled
        // executor, so the fetch is under way as soon as the repository exists.
        Futures.scheduledExecutor().scheduleAtFixedRate(this::listReportReasons, 0L, 60L, TimeUnit.MINUTES);
    }

    /**
     * The future is created once and kept in the field; synchronized stops two concurrent first
     * callers from each starting a fetch and overwriting the other.
     */
    @Override
    public synchronized CompletableFuture<List<ReportReason>> listReportReasons() {
        if(reportReasons == null) {
            reportReasons = CompletableFuture.supplyAsync(() -> {
                Client client = client();

                try {
                    Response response = testResponse(createJsonTarget(client, "report/reasons").get());

                    return response.readEntity(new GenericType<List<ReportReason>>() {
                    });
                } finally {
                    client.close();
                }
            }, asyncExecutor());
        }

        return reportReasons;
    }

    @Override
    public Optional<ReportReason> findReportReason(String id) {
        // getNow returns the empty list while the fetch is still running, and exceptionally turns
        // a failed fetch into the empty list too, so both cases give Optional.empty instead of
        // blocking or throwing. Matching ignores case, so id "SPAM" finds a reason whose id is
        // "spam"; the first match wins.
        return listReportReasons().exceptionally(throwable -> Collections.emptyList()).getNow(Collections.emptyList()).stream().filter(reportReason -> reportReason.getId().equalsIgnoreCase(id)).findFirst();
    }

    /**
     * Waits at most 3 seconds for the cached fetch; an interrupt, a failed fetch or the timeout
     * each print the stack trace and yield an empty list, so callers cannot tell these from a
     * service with no reasons.
     */
    @Override
    public List<ReportReason> listReportReasonsNow() {
        try {
            return listReportReasons().get(3, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();

            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<String> report(@NotNull String issuer, @NotNull UUID target, @NotNull ReportReason reason, @Nullable String appendant, @Nullable List<String> flags) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // Everything travels in headers of an empty POST; JAX-RS drops a header whose
                // value is null, so a null appendant or flags list is simply not sent.
                Response response = testResponse(createJsonTarget(client, "report").header("issuer", issuer).header("target", target).header("reasonId", reason.getId()).header("appendant", appendant).header("flags", flags).post(newEntity()));

                // Status 200 yields the body as text; 429 becomes ReportRateLimitExceededException
                // carrying the response body, and anything else UnknownStatusException.
                switch(response.getStatus()) {
                    case 200:
                        return response.readEntity(String.class);
                    case 429:
                        throw new ReportRateLimitExceededException(response.readEntity(String.class));
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Report> findReport(String id) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client, "report/{id}");
                // The id fills the {id} template, so an id of "abc" requests report/abc.
                Response response = testResponse(requestJson(webTarget.resolveTemplate("id", id)).get());

                switch (response.getStatus()) {
                    case 200:
                        return response.readEntity(Report.class);
                    // 204 completes the future with null rather than failing it, so callers must
                    // check for null.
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
    public CompletableFuture<Void> selectReport(String id, UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client,"report/{id}/select");
                // The moderator UUID goes in a header of an empty POST to report/{id}/select;
                // success carries no value, so the future completes with null.
                Response response = testResponse(requestJson(webTarget.resolveTemplate("id", id)).header("moderator", uuid).post(newEntity()));

                switch (response.getStatus()) {
                    case 200:
                        return null;
                    case 404:
                        throw new ReportNotFoundException();
                    case 409:
                        throw new ReportAlreadySelectedException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Pagination<Report>> listActiveReports(int page, int itemsPerPage, List<String> acceptedReasons) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // With page 2, itemsPerPage 10 and reasons [spam, hack] the request becomes
                // reports?page=2&itemsPerPage=10&reasons=spam&reasons=hack.
                WebTarget webTarget = createTarget(client, "reports");
                webTarget = webTarget.queryParam("page", page);
                webTarget = webTarget.queryParam("itemsPerPage", itemsPerPage);

                // A null list omits the filter; each id goes in as a reasons query parameter of its own.
                if(acceptedReasons != null) {
                    webTarget = webTarget.queryParam("reasons", acceptedReasons.toArray());
                }

                Response response = testResponse(requestJson(webTarget).get());

                // Only 200 is accepted; every other status, 204 included, throws
                // UnknownStatusException.
                if (response.getStatus() == 200) {
                    return response.readEntity(new GenericType<Pagination<Report>>() {});
                } else {
                    throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }

    @Override
    public CompletableFuture<Report> autoAssign(UUID moderator, List<String> acceptedReasonIds, Boolean autoAssign) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // Unlike listActiveReports, the reason ids travel as one comma-joined header, so
                // [spam, hack] becomes "spam,hack"; String.join throws on a null list, which fails
                // the future. A null autoAssign flag drops that header.
                Response response = testResponse(createJsonTarget(client, "report/autoassign").header("moderator", moderator).header("acceptedReasonIds", String.join(",", acceptedReasonIds)).header("autoAssign", autoAssign).post(newEntity()));

                // The mapping matches selectReport: 404 means no report was found and 409 that it
                // is already selected.
                switch (response.getStatus()) {
                    case 200:
                        return response.readEntity(Report.class);
                    case 404:
                        throw new ReportNotFoundException();
                    case 409:
                        throw new ReportAlreadySelectedException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }
    
    @Override
    public CompletableFuture<Report> getReportSelection(@NotNull UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();
            
            try {
                // The moderator's UUID fills {uuid} in the path; no executor is passed to
                // supplyAsync here.
                WebTarget webTarget = createTarget(client, "report/selection/{uuid}").resolveTemplate("uuid", uuid);
                Response response = testResponse(requestJson(webTarget).get());
                
                switch (response.getStatus()) {
                    case 200:
                        return response.readEntity(Report.class);
                    // 204 completes with null, so a caller must treat null as no current selection
                    // result.
                    case 204:
                        return null;
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        });
    }

    @Override
    public CompletableFuture<String> judgeReport(@NotNull Report report, @NotNull ReportJudgement judgement, @Nullable UUID moderator, @Nullable BanReason reason) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                WebTarget webTarget = createTarget(client, "report/{id}/judge").resolveTemplate("id", report.getId());
                // judgement.name() sends the enum constant's name; with no ban reason the
                // banReasonId value is null, so that header is left out, as is the moderator
                // header when it is null.
                Response response = testResponse(requestJson(webTarget).header("moderator", moderator).header("judgement", judgement.name()).header("banReasonId", reason == null ? null : reason.getId()).post(newEntity()));

                // 200 yields the body as text and 204 completes with null; 404 and 409 map to the
                // not-found and already-judged exceptions.
                switch (response.getStatus()) {
                    case 200:
                        return response.readEntity(String.class);
                    case 204:
                        return null;
                    case 404:
                        throw new ReportNotFoundException();
                    case 409:
                        throw new ReportAlreadyJudgedException();
                    default:
                        throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        });
    }

    @Override
    public CompletableFuture<Integer> collectRewards(@NotNull UUID issuer) {
        return CompletableFuture.supplyAsync(() -> {
            Client client = client();

            try {
                // The issuer's UUID goes in the player header; only a 200 body, read as an
                // Integer, completes the future, and every other status throws.
                Response response = testResponse(createJsonTarget(client, "report/collect-rewards").header("player", issuer).post(newEntity()));

                if(response.getStatus() == 200) {
                    return response.readEntity(Integer.class);
                } else {
                    throw new UnknownStatusException(response);
                }
            } finally {
                client.close();
            }
        }, asyncExecutor());
    }
}
