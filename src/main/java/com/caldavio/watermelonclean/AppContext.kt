package com.caldavio.watermelonclean

import android.content.Context

/**
 * The application's context, for code that runs before any page exists.
 */
val AppContext: Context
    get() = MyApp.app
