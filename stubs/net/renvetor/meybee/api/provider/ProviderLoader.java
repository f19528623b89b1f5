/*
 * Stand-in for the maker's platform API (net.renvetor.meybee), which no registry serves:
 * only the member that this library calls.
 */
package net.renvetor.meybee.api.provider;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Loads an instance of T from the given arguments.
 */
public interface ProviderLoader<T> {

    @NotNull Optional<T> load(Object... objects);
}
