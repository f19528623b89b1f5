package net.renvetor.sylas.schema.ban;

import com.google.gson.annotations.Expose;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class Supervision {

  /**
   * The uuid of the supervising user
   */
  @Expose
  private UUID supervisorUniqueId;
  /**
   * The time when the supervision was initiated
   */
  @Expose
  private long time;
}
