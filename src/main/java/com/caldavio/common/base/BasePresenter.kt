package com.caldavio.common.base

/**
 * Marks the presenter half of a page's contract.
 */
interface BasePresenter
