/*
 * Unchecked exception for a pardon that was not overridden, with a locale key for its message.
 */
package net.renvetor.sylas.repository.exception;

public class PardonNotOverriddenException extends RuntimeException implements TranslatableExceptionMessage {

    @Override
    public String getLocaleKey() {
        return "exception-pardonnotoverridden";
    }
}
