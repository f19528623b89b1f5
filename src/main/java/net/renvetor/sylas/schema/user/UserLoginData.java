/*
 * Mutable login statistics; Lombok adds getters, setters, and empty and full constructors.
 */
package net.renvetor.sylas.schema.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserLoginData {

    private long lastLogin;
    private int totalLogins;

}
