package net.renvetor.sylas.schema.report;

import java.util.List;
import java.util.UUID;

import lombok.Data;

/**
 * A report of a player. Moderator and judgement stay null until it is selected or judged.
 */
@Data
public class Report {

    private final String id;
    private final long time;
    private final String issuer;
    private final UUID target;
    private final ReportReason reason;
    private final String appendant;
    private final List<String> flags;
    /**
     * Unlike the final fields, these two get Lombok setters and stay out of the constructor.
     */
    private UUID moderator;
    private ReportJudgement judgement;

}
