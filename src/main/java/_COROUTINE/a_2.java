/*
 * Each method captures the current stack in a new Exception and passes it, with a simple class
 * name, to b_2.a.
 */
package _COROUTINE;

import androidx.annotation.NonNull;

public final class a_2 {

    @NonNull
    public final StackTraceElement a() {
        return b_2.a(new Exception(), c_2.class.getSimpleName());
    }

    @NonNull
    public final StackTraceElement b() {
        return b_2.a(new Exception(), d_2.class.getSimpleName());
    }
}
