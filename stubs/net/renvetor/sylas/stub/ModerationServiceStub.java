/*
 * Stand-in for the network's moderation service, which can't be had here. It keeps its state in
 * memory and serves just the REST calls that this library's repositories make; its ban, pardon
 * and report reasons and the chat lines it can log come from stubs/moderation-service.json.
 */
package net.renvetor.sylas.stub;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.toList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.renvetor.sylas.schema.Pagination;
import net.renvetor.sylas.schema.ban.Ban;
import net.renvetor.sylas.schema.ban.BanReason;
import net.renvetor.sylas.schema.ban.BanType;
import net.renvetor.sylas.schema.ban.Pardon;
import net.renvetor.sylas.schema.ban.PardonReason;
import net.renvetor.sylas.schema.ban.Supervision;
import net.renvetor.sylas.schema.report.Report;
import net.renvetor.sylas.schema.report.ReportJudgement;
import net.renvetor.sylas.schema.report.ReportReason;
import net.renvetor.sylas.schema.user.UserLogin;
import net.renvetor.sylas.schema.user.UserLoginData;

/**
 * Serves on 127.0.0.1 at the port given as its argument, 8080 by default. Every body is JSON.
 */
public final class ModerationServiceStub {

    /**
     * The fixed words of the paths; every other path segment is an id.
     */
    private static final Set<String> WORDS = new HashSet<>(Arrays.asList("user", "login", "logout", "kick", "points",
            "accounts", "player", "logins", "chatlog", "report", "reasons", "select", "selection", "reports", "autoassign",
            "judge", "collect-rewards", "ban", "pardon", "bans", "active", "history", "unsupervised", "supervise"));
    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int UNSUPERVISED_PAGE_SIZE = 10;
    private static final Object OK = new Object();

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final Data data;
    private final Map<UUID, UserLoginData> logins = new HashMap<>();
    private final Map<UUID, Set<String>> addresses = new HashMap<>();
    private final Set<UUID> online = new HashSet<>();
    private final Map<String, List<String>> chatlogs = new HashMap<>();
    private final Map<String, Report> reports = new LinkedHashMap<>();
    private final Set<String> collectedReports = new HashSet<>();
    private final Map<String, Ban> bans = new LinkedHashMap<>();
    private int pointsEntryId;

    private ModerationServiceStub(Data data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in moderation service on port " + server.getAddress().getPort());
    }

    /**
     * Starts the service on the loopback address; port 0 takes a free port.
     */
    public static HttpServer start(int port) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs", "moderation-service.json")), UTF_8);
        ModerationServiceStub service = new ModerationServiceStub(new Gson().fromJson(json, Data.class));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;

        try {
            body = answer(exchange);
        } catch (Failure failure) {
            status = failure.status;
            body = failure.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }

        byte[] bytes = body == null || body == OK ? null : gson.toJson(body).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null && status == 200 ? 204 : status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /**
     * Returns the body of a 200, null for a 204, or throws the {@link Failure} to answer.
     */
    private Object answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < path.length; i++) {
            if (!WORDS.contains(path[i])) {
                ids.add(path[i]);
                path[i] = "*";
            }
        }
        String id = ids.isEmpty() ? null : ids.get(0);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Function<String, String> header = exchange.getRequestHeaders()::getFirst;

        switch (exchange.getRequestMethod() + " " + String.join("/", path)) {
            case "POST user/*/login": {
                UUID player = UUID.fromString(id);
                UserLogin login = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), UTF_8), UserLogin.class);
                UserLoginData loginData = logins.computeIfAbsent(player, uuid -> new UserLoginData());
                loginData.setLastLogin(login.getTime());
                loginData.setTotalLogins(loginData.getTotalLogins() + 1);
                addresses.computeIfAbsent(player, uuid -> new HashSet<>()).add(login.getAddress());
                online.add(player);
                return OK;
            }
            case "POST user/*/logout":
                online.remove(UUID.fromString(id));
                return OK;
            case "POST user/*/kick":
                if (!online.remove(UUID.fromString(id))) {
                    throw new Failure(404, "The player is not online");
                }
                return OK;
            case "GET user/*/points":
                return bansOf(seen(id)).filter(ban -> ban.getActivePardon() == null).mapToInt(ban -> ban.getReason().getPoints()).sum();
            case "GET accounts/player/*": {
                UUID player = seen(id);
                Set<String> used = addresses.getOrDefault(player, Collections.emptySet());
                return Stream.concat(Stream.of(player), addresses.entrySet().stream()
                        .filter(entry -> !Collections.disjoint(entry.getValue(), used)).map(Map.Entry::getKey)).distinct().collect(toList());
            }
            case "GET user/*/logins":
                return logins.getOrDefault(seen(id), new UserLoginData());
            case "POST chatlog": {
                List<String> lines = data.chatLines.get(header.apply("target"));
                if (lines == null) {
                    throw new Failure(404, "The target wrote nothing");
                }
                String chatlogId = newId("c-", chatlogs.keySet());
                chatlogs.put(chatlogId, lines);
                return chatlogId;
            }
            case "GET report/reasons":
                return data.reportReasons;
            case "POST report": {
                String issuer = header.apply("issuer");
                UUID target = UUID.fromString(header.apply("target"));
                if (open().anyMatch(report -> report.getIssuer().equals(issuer) && report.getTarget().equals(target))) {
                    throw new Failure(429, "You have already reported this player");
                }
                String reportId = newId("r-", reports.keySet());
                reports.put(reportId, new Report(reportId, System.currentTimeMillis(), issuer, target,
                        find(data.reportReasons, ReportReason::getId, header.apply("reasonId")), header.apply("appendant"), list(header.apply("flags"))));
                return reportId;
            }
            case "GET report/*":
                return reports.get(id);
            case "POST report/*/select": {
                Report report = existing(reports, id);
                UUID moderator = UUID.fromString(header.apply("moderator"));
                if (report.getModerator() != null && !report.getModerator().equals(moderator)) {
                    throw new Failure(409, "Another moderator selected the report");
                }
                report.setModerator(moderator);
                return OK;
            }
            case "GET report/selection/*":
                return open().filter(report -> UUID.fromString(id).equals(report.getModerator())).findFirst().orElse(null);
            case "GET reports": {
                List<String> reasons = query.containsKey("reasons") ? Arrays.asList(query.get("reasons").split(",")) : null;
                List<Report> matching = open().filter(report -> reasons == null || reasons.contains(report.getReason().getId())).collect(toList());
                int page = Integer.parseInt(query.get("page"));
                int itemsPerPage = Integer.parseInt(query.get("itemsPerPage"));
                return new Pagination<>(page, (matching.size() + itemsPerPage - 1) / itemsPerPage,
                        matching.subList(Math.min(page * itemsPerPage, matching.size()), Math.min((page + 1) * itemsPerPage, matching.size())));
            }
            case "POST report/autoassign": {
                List<String> accepted = Arrays.asList(header.apply("acceptedReasonIds").split(","));
                Report report = open().filter(open -> open.getModerator() == null && accepted.contains(open.getReason().getId()))
                        .findFirst().orElseThrow(() -> new Failure(404, "No report to assign"));
                if (Boolean.parseBoolean(header.apply("autoAssign"))) {
                    report.setModerator(UUID.fromString(header.apply("moderator")));
                }
                return report;
            }
            case "POST report/*/judge": {
                Report report = existing(reports, id);
                if (report.getJudgement() != null) {
                    throw new Failure(409, "The report is already judged");
                }
                ReportJudgement judgement = ReportJudgement.valueOf(header.apply("judgement"));
                String banReasonId = header.apply("banReasonId");
                String banId = judgement == ReportJudgement.ACCEPT && banReasonId != null
                        ? ban(header.apply("moderator"), report.getTarget(), banReasonId, report.getAppendant()) : null;
                report.setJudgement(judgement);
                return banId;
            }
            case "POST report/collect-rewards": {
                String player = header.apply("player");
                return (int) reports.values().stream().filter(report -> report.getIssuer().equals(player) && report.getJudgement() == ReportJudgement.ACCEPT)
                        .filter(report -> collectedReports.add(report.getId())).count();
            }
            case "GET ban/reasons":
                return data.banReasons;
            case "GET pardon/reasons":
                return data.pardonReasons;
            case "POST ban":
                return ban(header.apply("issuer"), UUID.fromString(header.apply("target")), header.apply("reasonId"), header.apply("appendant"));
            case "GET ban/*":
                return existing(bans, id);
            case "DELETE ban/*":
                bans.remove(existing(bans, id).getId());
                return OK;
            case "POST ban/*/pardon": {
                Ban ban = existing(bans, id);
                if (ban.getActivePardon() != null) {
                    throw new Failure(409, "The ban is already pardoned");
                }
                ban.setActivePardon(new Pardon(find(data.pardonReasons, PardonReason::getId, header.apply("reasonId")),
                        header.apply("pardoner"), header.apply("appendant"), System.currentTimeMillis()));
                return OK;
            }
            case "GET bans/*/active/*": {
                BanType type = BanType.valueOf(ids.get(1));
                return active(UUID.fromString(id)).filter(ban -> ban.getReason().getType() == type).findFirst().orElse(null);
            }
            case "GET bans/*/active":
                return active(UUID.fromString(id)).collect(toList());
            case "GET bans/*/history": {
                List<Ban> history = bansOf(UUID.fromString(id)).collect(toList());
                Collections.reverse(history);
                return new Pagination<>(0, 1, history);
            }
            case "GET bans/unsupervised": {
                List<Ban> unsupervised = bans.values().stream().filter(ban -> ban.getSupervision() == null).collect(toList());
                int items = Math.min(Integer.parseInt(query.get("pages")) * UNSUPERVISED_PAGE_SIZE, unsupervised.size());
                return new Pagination<>(0, (unsupervised.size() + UNSUPERVISED_PAGE_SIZE - 1) / UNSUPERVISED_PAGE_SIZE, unsupervised.subList(0, items));
            }
            case "POST ban/*/supervise": {
                Ban ban = existing(bans, id);
                BanReason reason = find(data.banReasons, BanReason::getId, header.apply("reasonId"));
                if (!reason.equals(ban.getReason())) {
                    ban = new Ban(id, System.currentTimeMillis(), reason.getDuration(), reason.getDuration(), ban.getCreator(),
                            ban.getTarget(), reason, ban.getAppendant(), ban.getPointsEntryId());
                    bans.put(id, ban);
                }
                ban.setSupervision(new Supervision(UUID.fromString(header.apply("supervisor")), System.currentTimeMillis()));
                return OK;
            }
            default:
                throw new Failure(404, "No such call");
        }
    }

    /**
     * Bans the target for the reason, unless an active ban of the reason's type stands.
     */
    private String ban(String issuer, UUID target, String reasonId, String appendant) {
        BanReason reason = find(data.banReasons, BanReason::getId, reasonId);
        if (active(target).anyMatch(ban -> ban.getReason().getType() == reason.getType())) {
            throw new Failure(409, "The target is already banned");
        }
        String banId = newId("b-", bans.keySet());
        bans.put(banId, new Ban(banId, System.currentTimeMillis(), reason.getDuration(), reason.getDuration(), issuer, target, reason, appendant, ++pointsEntryId));
        return banId;
    }

    private static <T> T existing(Map<String, T> items, String id) {
        T item = items.get(id);
        if (item == null) {
            throw new Failure(404, "Unknown id " + id);
        }
        return item;
    }

    /**
     * The player, if the service has seen it log in or be banned.
     */
    private UUID seen(String id) {
        UUID player = UUID.fromString(id);
        if (!logins.containsKey(player) && !bansOf(player).findAny().isPresent()) {
            throw new Failure(404, "No such player");
        }
        return player;
    }

    private Stream<Ban> bansOf(UUID target) {
        return bans.values().stream().filter(ban -> ban.getTarget().equals(target));
    }

    private Stream<Ban> active(UUID target) {
        return bansOf(target).filter(ban -> ban.isActive() && ban.getActivePardon() == null);
    }

    private Stream<Report> open() {
        return reports.values().stream().filter(report -> report.getJudgement() == null);
    }

    private String newId(String prefix, Set<String> taken) {
        String id;
        do {
            StringBuilder builder = new StringBuilder(prefix);
            for (int i = 0; i < 5; i++) {
                builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
            }
            id = builder.toString();
        } while (taken.contains(id));
        return id;
    }

    private static <T> T find(List<T> items, Function<T, String> id, String wanted) {
        return items.stream().filter(item -> id.apply(item).equals(wanted)).findFirst()
                .orElseThrow(() -> new Failure(400, "Unknown reason " + wanted));
    }

    /**
     * Reads a List's toString, such as "[a, b]"; null stays null.
     */
    private static List<String> list(String text) {
        if (text == null) {
            return null;
        }
        String items = text.substring(1, text.length() - 1);
        return items.isEmpty() ? new ArrayList<>() : Arrays.asList(items.split(", "));
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            // A repeated name, as one value per list item, keeps its values joined with commas.
            query.merge(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "", (first, next) -> first + "," + next);
        }
        return query;
    }

    /**
     * The contents of the data file.
     */
    private static final class Data {
        private List<BanReason> banReasons;
        private List<PardonReason> pardonReasons;
        private List<ReportReason> reportReasons;
        private Map<String, List<String>> chatLines;
    }

    /**
     * An answer other than 200, with its text.
     */
    private static final class Failure extends RuntimeException {
        private final int status;

        private Failure(int status, String text) {
            super(text);
            this.status = status;
        }
    }
}
