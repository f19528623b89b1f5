package net.renvetor.sylas.schema.ban;

import lombok.Data;

/**
 * Durations are milliseconds. A duration of -1 marks an endless ban.
 */
@Data
public class BanReason {

  /**
   * the id of the reason
   */
  private final String id;

  /**
   * the scope of the bans for this reason
   */
  private final BanType type;

  /**
   * duration of a ban for this reason
   */
  private final long duration;

  /**
   * ban points a ban for this reason adds to the player
   */
  private final int points;
}
