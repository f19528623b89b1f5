package net.renvetor.sylas.schema.user;

import lombok.Data;

/**
 * A player's login: the address links accounts, the time is epoch milliseconds.
 */
@Data
public class UserLogin {

    /**
     * Any string works; accounts that log in with the same one are linked.
     */
    private final String address;
    private final long time;

}
