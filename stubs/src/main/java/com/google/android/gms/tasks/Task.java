// Stand-in for Google Play services' Task: the outcome of a call, a result or an exception.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
