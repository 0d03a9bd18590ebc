/*
 * Keeps only services whose name starts with FF, compared after upper-casing, so a name beginning
 * ffAb passes.
 */
package com.galsaza.utils.device

import com.github.druk.rx2dnssd.BonjourService
import io.reactivex.functions.Predicate

internal object FfNameFilter : Predicate<BonjourService> {
    @Throws(Exception::class)
    override fun test(it: BonjourService): Boolean {
        return it.serviceName.uppercase().startsWith("FF")
    }
}
