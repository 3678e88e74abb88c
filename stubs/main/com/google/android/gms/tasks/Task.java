// Stand-in for Google Play services' Task (plumbing of the sign-in and games clients, stood in with them): only the members this app calls.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A task that is already finished when it is created: it holds either a result or the exception
 * it failed with. Listeners are called at once, on the calling thread, when they are added.
 * Build one with {@link Tasks}.
 */
public final class Task<T> {

	private final T result;
	private final Exception exception;

	Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/** @throws RuntimeException wrapping the failure, if the task failed */
	public T getResult() {
		if (exception != null) {
			// Throws a private RuntimeException subclass, unlike Play services, which throws
			// RuntimeExecutionException for a failed task.
			throw new Failed(exception);
		}
		return result;
	}

	/** Throws the failure itself when it is of the given type, otherwise as {@link #getResult()}. */
	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exceptionType.isInstance(exception)) {
			throw exceptionType.cast(exception);
		}
		return getResult();
	}

	/** The activity is not watched: the task is finished, so the listener runs at once. */
	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (exception == null) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (exception != null) {
			listener.onFailure(exception);
		}
		return this;
	}

	/**
	 * Runs the continuation at once, whether this task succeeded or not. What it returns is the
	 * new task's result; what it throws is the new task's failure (a failure re-thrown by
	 * {@link #getResult()} is unwrapped to the original exception).
	 */
	public <R> Task<R> continueWith(Continuation<T, R> continuation) {
		return continueWithTask(task -> Tasks.forResult(continuation.then(task)));
	}

	/**
	 * As {@link #continueWith}, but the continuation returns a task, which becomes the new task
	 * itself: its result or its failure.
	 */
	public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
		try {
			return continuation.then(this);
		} catch (Failed e) {
			return Tasks.forException(e.failure);
		} catch (Exception e) {
			return Tasks.forException(e);
		}
	}

	/** What {@link #getResult()} throws for a failed task. */
	private static final class Failed extends RuntimeException {
		final Exception failure;

		Failed(Exception failure) {
			super(failure);
			this.failure = failure;
		}
	}
}
