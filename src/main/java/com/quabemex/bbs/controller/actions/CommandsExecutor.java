/*
 * Runs each command handed over by ActionsExecutor on a shared fixed pool of three threads; when
 * all three are busy, further commands wait in the pool's queue until one finishes.
 */
package com.quabemex.bbs.controller.actions;

import com.quabemex.bbs.controller.actions.commands.BaseCommand;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class CommandsExecutor {
    private final static int MAX_THREADS_PER_POOL = 3;

    private Executor mDefExecutor = Executors.newFixedThreadPool(MAX_THREADS_PER_POOL);

    private static final CommandsExecutor sInstance = new CommandsExecutor();

    public static CommandsExecutor getInstance() {
        return sInstance;
    }

    public void execute(BaseCommand command) {
        mDefExecutor.execute(command);
    }
}
