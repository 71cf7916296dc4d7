package com.velbevik.view.async;

import java.util.concurrent.Callable;

/**
 * The background work of a task, with the parameters it was executed with.
 */
abstract class Worker<Params, Result> implements Callable<Result> {
    Params[] params;
}
