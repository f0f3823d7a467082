/*
 * A data holder with one mutable redirect string.
 */
package com.caldavio.watermelonclean.bean

data class Play(var redirect: String)
