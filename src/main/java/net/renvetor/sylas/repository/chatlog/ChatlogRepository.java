/*
 * Declares one asynchronous call that creates a chatlog for a target and yields a string.
 */
package net.renvetor.sylas.repository.chatlog;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public interface ChatlogRepository {

    CompletableFuture<String> createChatlog(@NotNull String target);
}
