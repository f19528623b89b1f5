/*
 * Checks two schema rules: a Ban built with duration -1 stays active and reports end time -1,
 * while a timed ban ends at its start plus its duration. It also checks that Ids.findById maps the
 * prefixes r-, b-, c- and e- followed by five characters to their types, and gives null for an
 * extra leading character or for four or six characters.
 */
package net.renvetor.sylas.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.renvetor.sylas.schema.ban.Ban;

import org.junit.jupiter.api.Test;

class SchemaTest {

  /**
   * Puts the same duration in both duration slots, so each test varies only the start time and the
   * duration.
   */
  private static Ban ban(long time, long duration) {
    return new Ban("b-abc12", time, duration, duration, "Console", UUID.randomUUID(), null, "", 1);
  }

  @Test
  void banIsActiveWhileEndlessOrRunning() {
    long now = System.currentTimeMillis();
    // Although it started 120000 ms ago, a duration of -1 keeps it active.
    Ban endless = ban(now - 120_000, -1);
    assertTrue(endless.isActive());
    assertEquals(-1, endless.getEndTime());
    assertTrue(ban(now, 60_000).isActive());

    Ban expired = ban(now - 120_000, 60_000);
    assertFalse(expired.isActive());
    // A start 120000 ms ago plus 60000 ms gives an end 60000 ms in the past, so the ban is
    // inactive.
    assertEquals(now - 60_000, expired.getEndTime());
  }

  @Test
  void idsMatchOnlyTheirOwnType() {
    assertEquals(Ids.REPORT, Ids.findById("r-ab12C"));
    assertEquals(Ids.BAN, Ids.findById("b-ab12C"));
    assertEquals(Ids.CHATLOG, Ids.findById("c-ab12C"));
    assertEquals(Ids.REPLAY, Ids.findById("e-ab12C"));
    assertFalse(Ids.BAN.matches("r-ab12C"));
    assertNull(Ids.findById("xr-ab12C"));
    // "b-ab12" has four characters after the prefix and "b-ab12CD" has six, so both give null.
    assertNull(Ids.findById("b-ab12"));
    assertNull(Ids.findById("b-ab12CD"));
  }
}
