/* Replacement for the RxLife library (not served by any registry): what a subscription's life is bound to. */
package com.rxjava.rxlife;

import io.reactivex.disposables.Disposable;

public interface Scope {
    /** A subscription started in this scope; it is disposed when the scope ends. */
    void onScopeStart(Disposable d);

    void onScopeEnd();
}
