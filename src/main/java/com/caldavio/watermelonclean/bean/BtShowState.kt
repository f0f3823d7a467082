/*
 * Lists five screens, each carrying a string name in its mutable btName field.
 */
package com.caldavio.watermelonclean.bean

enum class BtShowState(var btName:String) {
    MAINPAGE("mainPage"),
    DEEPCLEAN("deepclean"),
    GIVEPHONE("givePhone"),
    USERCENTER("usercenter"),
    WITHDRAW("withdraw")
}
