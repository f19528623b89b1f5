package net.renvetor.sylas.schema.ban;

import java.util.UUID;

import lombok.Data;

/**
 * Times are epoch milliseconds. A duration of -1 marks an endless ban.
 */
@Data
public class Ban {

  /**
   * the id of the ban
   */
  private final String id;

  /**
   * start time of the ban
   */
  private final long time;

  /**
   * normal duration of the ban
   */
  private final long originalDuration;

  /**
   * duration of the ban plus appendant
   */
  private final long duration;

  /**
   * name of the player who executed the ban
   */
  private final String creator;

  /**
   * uuid of the target
   */
  private final UUID target;

  /**
   * reason of the ban
   */
  private final BanReason reason;

  /**
   * comment to the reason
   */
  private final String appendant;

  /**
   * id of the Points.Entry object that points to this ban.
   */
  private final int pointsEntryId;

  /**
   * indicates whether the ban is commuted
   */
  private Pardon activePardon;

  /**
   * indicates whether/by whom the ban is supervised
   */
  private Supervision supervision;

  /**
   * Endless bans are always active. Other bans are active while time + duration lies in the
   * future.
   */
  public boolean isActive() {
    return isEndless() || time + duration > System.currentTimeMillis();
  }

  public boolean isEndless() {
    return duration == -1;
  }

  /**
   * Returns -1 for endless bans, so callers must check for that before comparing end times.
   */
  public long getEndTime() {
    if (isEndless()) {
      return -1;
    }

    return time + duration;
  }

  /**
   * This is not guarded for endless bans: with a duration of -1 the result is time - 1 - now. The
   * result goes negative once the ban has expired.
   */
  public long getRemainingTime() {
    return (time + duration) - System.currentTimeMillis();
  }
}
