package net.renvetor.sylas.repository.exception;

/**
 * An exception whose message for players is looked up by a locale key.
 */
public interface TranslatableExceptionMessage {

    /**
     * Returns the key to look up, not the translated text itself.
     */
    String getLocaleKey();
}
