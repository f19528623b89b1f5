/*
 * Runs one moderation flow end to end against the service at rest.url. It logs a random player in,
 * files a report with the first report reason and reads it back. It then accepts the report with
 * the first ban reason that the report reason names, and prints the resulting ban, the player's
 * ban points and login data. Each get() blocks on a future and rethrows a failure as
 * ExecutionException.
 */
package net.renvetor.sylas;

import java.util.Collections;
import java.util.UUID;

import net.renvetor.sylas.repository.ban.BanRepository;
import net.renvetor.sylas.repository.ban.RestBanRepository;
import net.renvetor.sylas.repository.report.ReportRepository;
import net.renvetor.sylas.repository.report.RestReportRepository;
import net.renvetor.sylas.repository.user.RestUserRepository;
import net.renvetor.sylas.repository.user.UserRepository;
import net.renvetor.sylas.schema.ban.BanReason;
import net.renvetor.sylas.schema.report.Report;
import net.renvetor.sylas.schema.report.ReportJudgement;
import net.renvetor.sylas.schema.report.ReportReason;
import net.renvetor.sylas.schema.user.UserLogin;

/**
 * The README's example: logs a player in, reports the player and accepts the report with a ban.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        UserRepository users = new RestUserRepository();
        ReportRepository reports = new RestReportRepository();
        BanRepository bans = new RestBanRepository();
        UUID player = UUID.randomUUID();

        users.login(player, new UserLogin("home", System.currentTimeMillis()));

        ReportReason reason = reports.listReportReasonsNow().get(0);
        String reportId = reports.report("Steve", player, reason, "flies", Collections.singletonList("fly")).get();
        Report report = reports.findReport(reportId).get();
        System.out.println("Report: " + report);

        // Waits for the ban reasons: findBanReason reads the cached list without waiting, and an
        // empty Optional would make the get() below throw NoSuchElementException.
        bans.listBanReasons().get();
        BanReason banReason = bans.findBanReason(reason.getFollowingBanReasonIds()[0]).get();
        // The returned id names the ban created by accepting the report, which is looked up next.
        String banId = reports.judgeReport(report, ReportJudgement.ACCEPT, UUID.randomUUID(), banReason).get();
        System.out.println("Ban: " + bans.findBan(banId).get());
        System.out.println("Ban points: " + users.getBanPoints(player).get());
        System.out.println("Login data: " + users.getLoginData(player).get());
    }
}
