/*
 * Replacement for the RxLife library (not served by any registry): its Kotlin extension that binds
 * a Flowable to a lifecycle owner.
 */
package com.rxjava.rxlife

import androidx.lifecycle.LifecycleOwner
import io.reactivex.Flowable

fun <T> Flowable<T>.life(owner: LifecycleOwner): FlowableLife<T> = FlowableLife(this, owner)
