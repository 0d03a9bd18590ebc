/*
 * Replacement for the RxLife library (not served by any registry): its Kotlin extensions that bind
 * a Flowable to a lifecycle owner, or an Observable to a scope.
 */
package com.rxjava.rxlife

import androidx.lifecycle.LifecycleOwner
import io.reactivex.Flowable
import io.reactivex.Observable

fun <T> Flowable<T>.life(owner: LifecycleOwner): FlowableLife<T> = FlowableLife(this, owner)

/** The Observable bound to the scope: its subscription ends with the scope. */
fun <T> Observable<T>.life(scope: Scope): ObservableLife<T> = ObservableLife(this, scope)
