/*
 * Lombok @Data generates getters and a constructor over all seven final fields.
 */
package net.renvetor.sylas.schema.report;

import lombok.Data;

@Data
public class ReportReason {

    private final String id;
    private final String categoryName;
    private final int inventorySlot;
    private final String inventoryIcon;
    private final String[] followingBanReasonIds;
    /**
     * Boxed Boolean, so it can be null.
     */
    private final Boolean chatRelated;
    private final String permission;

}
