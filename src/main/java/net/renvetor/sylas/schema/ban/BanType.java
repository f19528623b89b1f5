package net.renvetor.sylas.schema.ban;

/**
 * The scope in which a ban applies, either network-wide, in chat or in a single game.
 */
public enum BanType {

  /**
   * a ban in all chats (except the private chat), also for existing messages
   */
  MUTE,

  /**
   * a ban for the whole network
   */
  NETWORK,

  /**
   * a ban for the game BedWars
   */
  GAME_BEDWARS,

  /**
   * a ban for the game GunGame
   */
  GAME_GUNGAME,

  /**
   * a ban for the game Trouble in Terrorist Town
   */
  GAME_TTT,
  /**
   * The trailing semicolon leaves room for members after the constants.
   */
  ;
}
