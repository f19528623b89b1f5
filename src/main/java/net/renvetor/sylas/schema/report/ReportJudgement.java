/*
 * Defines four possible outcomes for a report, including a timeout.
 */
package net.renvetor.sylas.schema.report;

public enum ReportJudgement {
    ACCEPT,
    DISMISS,
    DECLINE,
    TIMEOUT
}
