/*
 * An empty class: it declares no fields, methods or state.
 */
package com.caldavio.watermelonclean.bean

class Base
