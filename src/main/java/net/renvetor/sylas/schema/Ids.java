package net.renvetor.sylas.schema;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.jetbrains.annotations.NotNull;

/**
 * Custom ID types.
 */
@AllArgsConstructor
@Getter
public enum Ids {

  /**
   * Report ids start with 'r-' followed by five alphanumeric characters.
   */
  REPORT("r-[a-zA-Z0-9]{5}"),

  /**
   * Ban ids start with 'b-' followed by five alphanumeric characters.
   */
  BAN("b-[a-zA-Z0-9]{5}"),

  /**
   * Chatlog ids start with 'c-', followed by five alphanumeric characters.
   */
  CHATLOG("c-[a-zA-Z0-9]{5}"),

  /**
   * Replay ids start with 'e-' followed by five alphanumeric characters.
   */
  REPLAY("e-[a-zA-Z0-9]{5}");

  private final String regex;

  /**
   * Uses String.matches, so the whole id must fit the pattern. For example "r-ab12C" matches
   * REPORT, but "xr-ab12C" matches nothing.
   */
  public boolean matches(@NotNull String id) {
    return id.matches(regex);
  }

  /**
   * Returns the first type whose pattern matches the id, or null if none does. The prefixes
   * differ, so at most one type can match.
   */
  public static Ids findById(@NotNull String id) {
    for (Ids value : Ids.values()) {
      if (value.matches(id)) {
        return value;
      }
    }

    return null;
  }
}
