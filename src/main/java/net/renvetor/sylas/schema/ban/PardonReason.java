package net.renvetor.sylas.schema.ban;

import lombok.Data;

/**
 * Only the id is sent when pardoning, as the reasonId header.
 */
@Data
public class PardonReason {

  /**
   * the id of the reason
   */
  private final String id;
}
