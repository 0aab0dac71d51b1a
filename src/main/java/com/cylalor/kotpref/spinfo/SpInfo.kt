/*
 * Pairs a stored value with the time it was last updated.
 */
package com.cylalor.kotpref.spinfo

import java.io.Serializable

data class SpInfo<T>(
    var value: T,
    var updateTime: Long = 0L
): Serializable
