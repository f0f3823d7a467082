package com.caldavio.common.base

/**
 * Marks the view half of a page's contract.
 */
interface BaseView
