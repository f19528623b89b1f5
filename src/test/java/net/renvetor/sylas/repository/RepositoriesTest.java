/*
 * Exercises the user, report, ban and chatlog repositories over HTTP against a service that
 * ModerationServiceStub starts anew for each test. Setup points rest.url at that server's port and
 * preloads the reason lists, because the find-by-id lookups read those caches without waiting. The
 * helpers wait on futures with a ten-second limit and unwrap failures, so each test reads as a
 * sequence of calls followed by their expected results or exceptions.
 */
package net.renvetor.sylas.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import net.renvetor.sylas.repository.ban.BanRepository;
import net.renvetor.sylas.repository.ban.RestBanRepository;
import net.renvetor.sylas.repository.chatlog.RestChatlogRepository;
import net.renvetor.sylas.repository.exception.BanNotFoundException;
import net.renvetor.sylas.repository.exception.ChatlogNoMessageException;
import net.renvetor.sylas.repository.exception.PardonNotOverriddenException;
import net.renvetor.sylas.repository.exception.ReportAlreadyJudgedException;
import net.renvetor.sylas.repository.exception.ReportAlreadySelectedException;
import net.renvetor.sylas.repository.exception.ReportRateLimitExceededException;
import net.renvetor.sylas.repository.exception.TargetAlreadyBannedException;
import net.renvetor.sylas.repository.exception.UserNotFoundException;
import net.renvetor.sylas.repository.exception.UserNotOnlineException;
import net.renvetor.sylas.repository.report.ReportRepository;
import net.renvetor.sylas.repository.report.RestReportRepository;
import net.renvetor.sylas.repository.user.RestUserRepository;
import net.renvetor.sylas.repository.user.UserRepository;
import net.renvetor.sylas.schema.Ids;
import net.renvetor.sylas.schema.Pagination;
import net.renvetor.sylas.schema.ban.Ban;
import net.renvetor.sylas.schema.ban.BanReason;
import net.renvetor.sylas.schema.ban.BanType;
import net.renvetor.sylas.schema.report.Report;
import net.renvetor.sylas.schema.report.ReportJudgement;
import net.renvetor.sylas.schema.report.ReportReason;
import net.renvetor.sylas.schema.user.UserLogin;
import net.renvetor.sylas.schema.user.UserLoginData;
import net.renvetor.sylas.stub.ModerationServiceStub;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Every job of the repositories, against a new stand-in service for each test.
 */
class RepositoriesTest {

    private HttpServer service;
    private UserRepository users;
    private ReportRepository reports;
    private BanRepository bans;
    /**
     * JUnit creates a new instance for each test, so each test gets fresh random ids and no state
     * carries over.
     */
    private final UUID target = UUID.randomUUID();
    private final UUID moderator = UUID.randomUUID();

    @BeforeEach
    void startService() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back on the next line.
        service = ModerationServiceStub.start(0);
        // Must be set before any request, since createTarget reads the property on every call.
        System.setProperty("rest.url", "http://localhost:" + service.getAddress().getPort() + "/");
        users = new RestUserRepository();
        reports = new RestReportRepository();
        bans = new RestBanRepository();
        // Waiting here makes reportReason and banReason below reliable; without it the lookups
        // could still see an empty cache.
        await(reports.listReportReasons());
        await(bans.listBanReasons());
        await(bans.listPardonReasons());
    }

    @AfterEach
    void stopService() {
        service.stop(0);
    }

    private static <T> T await(CompletableFuture<T> future) throws Exception {
        // A hanging request fails the test with TimeoutException after ten seconds instead of
        // blocking forever.
        return future.get(10, TimeUnit.SECONDS);
    }

    private static void assertFails(Class<? extends Exception> type, CompletableFuture<?> future) {
        // get wraps the future's failure in ExecutionException, so the check is made on its cause,
        // which is the exception the repository threw.
        assertInstanceOf(type, assertThrows(ExecutionException.class, () -> await(future)).getCause());
    }

    /**
     * Logs the player in and waits until the service has the login, as login gives no future.
     */
    private UUID login(UUID player, String address) throws Exception {
        users.login(player, new UserLogin(address, 1000L));
        // Polls up to 50 times, 100 ms apart (about five seconds), until getLoginData succeeds;
        // the 50th failure is rethrown.
        for (int tries = 1; ; tries++) {
            try {
                await(users.getLoginData(player));
                return player;
            } catch (ExecutionException e) {
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private ReportReason reportReason(String id) {
        return reports.findReportReason(id).get();
    }

    private BanReason banReason(String id) {
        return bans.findBanReason(id).get();
    }

    private String report(String issuer, UUID target, String reason) throws Exception {
        // Passes null for the appendant and the flags, since these tests only need a report id.
        return await(reports.report(issuer, target, reportReason(reason), null, null));
    }

    private String ban(UUID target, String reason) throws Exception {
        return await(bans.ban("Console", target, banReason(reason), "", null, null));
    }

    @Test
    void loginAndLogout() throws Exception {
        login(target, "home");
        // A single login at time 1000 is expected back as UserLoginData(1000L, 1).
        assertEquals(new UserLoginData(1000L, 1), await(users.getLoginData(target)));

        users.logout(target);
        // The pause gives the logout time to reach the service before kick is expected to fail.
        Thread.sleep(500);
        assertFails(UserNotOnlineException.class, users.kick(target, "gone"));
    }

    @Test
    void kick() throws Exception {
        assertNull(await(users.kick(login(target, "home"), "spam")));
    }

    @Test
    void banPoints() throws Exception {
        ban(target, "teaming");
        ban(target, "insult");
        // The teaming and insult bans together must add 30 points for the target.
        assertEquals(30, await(users.getBanPoints(target)));
    }

    @Test
    void accountsShareAnAddress() throws Exception {
        UUID second = login(UUID.randomUUID(), "shared");
        login(UUID.randomUUID(), "elsewhere");
        login(target, "shared");
        // Only accounts that logged in from "shared" are returned, target first and then second;
        // the account from "elsewhere" is left out.
        assertEquals(Arrays.asList(target, second), await(users.getAccounts(target)));
    }

    @Test
    void chatlog() throws Exception {
        // Ids must recognise the returned id as a chatlog id.
        assertEquals(Ids.CHATLOG, Ids.findById(await(new RestChatlogRepository().createChatlog("Steve"))));
    }

    @Test
    void reportReasons() throws Exception {
        assertEquals(3, await(reports.listReportReasons()).size());
        assertEquals(3, reports.listReportReasonsNow().size());
        // The lookup ignores case: "INSULT" finds the reason whose id is "insult".
        assertEquals("insult", reportReason("INSULT").getId());
    }

    @Test
    void reportAndFind() throws Exception {
        String id = await(reports.report("Steve", target, reportReason("hacking"), "flies", Arrays.asList("fly", "speed")));
        Report report = await(reports.findReport(id));
        assertEquals(Ids.REPORT, Ids.findById(id));
        assertEquals(target, report.getTarget());
        assertEquals(Arrays.asList("fly", "speed"), report.getFlags());
        // An unknown report id completes with null rather than failing.
        assertNull(await(reports.findReport("r-00000")));
    }

    @Test
    void selectAndSelection() throws Exception {
        String id = report("Steve", target, "hacking");
        await(reports.selectReport(id, moderator));
        assertEquals(id, await(reports.getReportSelection(moderator)).getId());
        // A player who has selected nothing gets null.
        assertNull(await(reports.getReportSelection(target)));
    }

    @Test
    void activeReportsByPageAndReason() throws Exception {
        String first = report("Steve", target, "hacking");
        report("Steve", UUID.randomUUID(), "teaming");
        String third = report("Alex", target, "insult");
        // As the test expects, first and third match the reason filter; at one per page they fill
        // two pages, and page 1 (counted from 0) holds third. With no filter, page 0 starts with
        // first.
        Pagination<Report> page = await(reports.listActiveReports(1, 1, Arrays.asList("hacking", "insult")));
        assertEquals(2, page.getPages());
        assertEquals(third, page.getItems().get(0).getId());
        assertEquals(first, await(reports.listActiveReports(0, 5, null)).getItems().get(0).getId());
    }

    @Test
    void autoAssign() throws Exception {
        report("Steve", target, "teaming");
        String id = report("Alex", target, "hacking");
        // Only the hacking report matches the filter, so it is assigned even though the teaming
        // report came first, and it becomes the moderator's selection.
        assertEquals(id, await(reports.autoAssign(moderator, Arrays.asList("hacking", "insult"), true)).getId());
        assertEquals(id, await(reports.getReportSelection(moderator)).getId());
    }

    @Test
    void judgeWithABan() throws Exception {
        Report report = await(reports.findReport(report("Steve", target, "hacking")));
        String banId = await(reports.judgeReport(report, ReportJudgement.ACCEPT, moderator, banReason("hacking")));
        assertEquals(target, await(bans.findBan(banId)).getTarget());
    }

    @Test
    void collectRewards() throws Exception {
        String issuer = moderator.toString();
        Report accepted = await(reports.findReport(report(issuer, target, "hacking")));
        // Accepting without a ban reason gives no ban id.
        assertNull(await(reports.judgeReport(accepted, ReportJudgement.ACCEPT, null, null)));
        Report declined = await(reports.findReport(report(issuer, UUID.randomUUID(), "hacking")));
        await(reports.judgeReport(declined, ReportJudgement.DECLINE, null, null));
        // The issuer is the moderator's UUID text. Of one accepted and one declined report, one
        // reward is counted, and a second collection returns 0 because nothing is left.
        assertEquals(1, await(reports.collectRewards(moderator)));
        assertEquals(0, await(reports.collectRewards(moderator)));
    }

    @Test
    void banAndPardonReasons() throws Exception {
        assertEquals(4, await(bans.listBanReasons()).size());
        assertEquals(BanType.MUTE, banReason("Spam").getType());
        assertEquals(2, await(bans.listPardonReasons()).size());
        // The pardon reason lookup ignores case as well.
        assertTrue(bans.findPardonReason("MISTAKE").isPresent());
    }

    @Test
    void reasonLookupsAfterAFailedLoad() {
        // Stopping the server before the repositories are built makes every reason load fail; the
        // find methods must still answer empty rather than throw.
        service.stop(0);
        ReportRepository failedReports = new RestReportRepository();
        BanRepository failedBans = new RestBanRepository();
        assertThrows(ExecutionException.class, () -> await(failedReports.listReportReasons()));
        assertThrows(ExecutionException.class, () -> await(failedBans.listBanReasons()));
        assertThrows(ExecutionException.class, () -> await(failedBans.listPardonReasons()));
        assertFalse(failedReports.findReportReason("hacking").isPresent());
        assertFalse(failedBans.findBanReason("hacking").isPresent());
        assertFalse(failedBans.findPardonReason("mistake").isPresent());
    }

    @Test
    void banAndFind() throws Exception {
        String id = ban(target, "hacking");
        Ban ban = await(bans.findBan(id));
        assertEquals(Ids.BAN, Ids.findById(id));
        assertEquals(banReason("hacking"), ban.getReason());
        assertTrue(ban.isActive());
    }

    @Test
    void activeBans() throws Exception {
        ban(target, "teaming");
        String mute = ban(target, "insult");
        assertEquals(mute, await(bans.getActiveBan(target, BanType.MUTE)).getId());
        // No NETWORK ban exists, so the 204 branch of getActiveBan yields null.
        assertNull(await(bans.getActiveBan(target, BanType.NETWORK)));
        assertEquals(2, await(bans.getActiveBans(target)).size());
    }

    @Test
    void pardon() throws Exception {
        String id = ban(target, "hacking");
        await(bans.pardon("Moderator", id, bans.findPardonReason("mistake").get(), "sorry", true, null));
        // After the pardon the ban can still be read, with the pardoner recorded, but it drops out
        // of the target's active bans.
        assertEquals("Moderator", await(bans.findBan(id)).getActivePardon().getIssuer());
        assertTrue(await(bans.getActiveBans(target)).isEmpty());
    }

    @Test
    void history() throws Exception {
        String first = ban(target, "teaming");
        String second = ban(target, "insult");
        List<Ban> history = await(bans.getHistory(target)).getItems();
        // The history lists the newest ban first.
        assertEquals(Arrays.asList(second, first), Arrays.asList(history.get(0).getId(), history.get(1).getId()));
    }

    @Test
    void unsupervisedAndSupervise() throws Exception {
        String first = ban(target, "insult");
        String second = ban(UUID.randomUUID(), "hacking");
        assertEquals(2, await(bans.getUnsupervisedBans(1)).getItems().size());

        // Supervising with a new reason replaces the ban's reason and removes the ban from the
        // unsupervised list, leaving second at the front, as the next lines check.
        assertNull(await(bans.supervise(first, moderator, banReason("spam"))));
        Ban supervised = await(bans.findBan(first));
        assertEquals(moderator, supervised.getSupervision().getSupervisorUniqueId());
        assertEquals("spam", supervised.getReason().getId());
        assertEquals(second, await(bans.getUnsupervisedBans(1)).getItems().get(0).getId());
    }

    @Test
    void delete() throws Exception {
        String id = ban(target, "hacking");
        assertNull(await(bans.delete(id)));
        // After deletion, findBan gets a 404 and fails with BanNotFoundException.
        assertFails(BanNotFoundException.class, bans.findBan(id));
    }

    @Test
    void userAndChatlogErrors() {
        assertFails(UserNotOnlineException.class, users.kick(target, "spam"));
        assertFails(UserNotFoundException.class, users.getBanPoints(target));
        assertFails(ChatlogNoMessageException.class, new RestChatlogRepository().createChatlog("Nobody"));
    }

    @Test
    void reportErrors() throws Exception {
        String id = report("Steve", target, "hacking");
        // A second report by the same issuer right after the first is rejected by the rate limit.
        assertFails(ReportRateLimitExceededException.class, reports.report("Steve", target, reportReason("teaming"), null, null));
        await(reports.selectReport(id, moderator));
        assertFails(ReportAlreadySelectedException.class, reports.selectReport(id, target));
        Report report = await(reports.findReport(id));
        await(reports.judgeReport(report, ReportJudgement.DISMISS, moderator, null));
        // The report object still holds its state from before the dismissal, yet the service
        // refuses a second judgement.
        assertFails(ReportAlreadyJudgedException.class, reports.judgeReport(report, ReportJudgement.ACCEPT, moderator, null));
    }

    @Test
    void banErrors() throws Exception {
        String id = ban(target, "insult");
        // While the insult ban is active, a spam ban for the same target is refused with a 409.
        assertFails(TargetAlreadyBannedException.class, bans.ban("Console", target, banReason("spam"), "", null, null));
        await(bans.pardon("Moderator", id, bans.findPardonReason("appeal").get(), "", null, null));
        // Pardoning a ban that is already pardoned gives a 409, and an unknown ban id gives a 404.
        assertFails(PardonNotOverriddenException.class, bans.pardon("Moderator", id, bans.findPardonReason("appeal").get(), "", null, null));
        assertFails(BanNotFoundException.class, bans.pardon("Moderator", "b-00000", bans.findPardonReason("appeal").get(), "", null, null));
    }
}
