package net.renvetor.sylas.schema.ban;

import lombok.Data;

/**
 * An immutable record of a commuted ban, attached to Ban as its activePardon.
 */
@Data
public class Pardon {

  /**
   * the reason of the pardon
   */
  private final PardonReason reason;

  /**
   * the name of the player who executed the pardon
   */
  private final String issuer;

  /**
   * the comment of the pardon
   */
  private final String appendant;

  /**
   * the unix-time of the pardon issue-date
   */
  private final long time;
}
