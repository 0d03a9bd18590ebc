/* Replacement for the RxLife library (not served by any registry): its Kotlin calls. */
package com.rxjava.rxlife

import io.reactivex.Observable

/** The Observable bound to the scope: its subscription ends with the scope. */
fun <T> Observable<T>.life(scope: Scope): ObservableLife<T> = ObservableLife(this, scope)
