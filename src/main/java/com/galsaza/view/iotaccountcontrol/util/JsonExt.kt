package com.galsaza.view.iotaccountcontrol.util

import java.lang.reflect.Type

/** This JSON text read as the given type (null when it is not valid JSON). */
fun <T> String.fromJson(type: Type): T = JsonUtil.fromJson<T>(this, type)

/** This object as JSON text. */
fun Any.toJson(): String = JsonUtil.toJson(this)
