/*
 * Declares one data class whose thirteen mutable string properties all default to empty strings,
 * so a no-argument constructor call works.
 */
package com.obvatix.hundredgames

/**
 * As a data class, its equals, hashCode, copy and toString come from these properties.
 */
data class data(
    var Link : String = "",
    var Text : String = "",
    var Player : String = "",
    var Url : String = "",
    var Enable : String = "",
    var Msg : String = "",
    var Live : String = "",
    var userAgent : String = "",
    var webView : String = "",
    var Referer : String = "",
    var ReferrerHeader : String = "",
    var Type : String = "",
    var adType : String = "",
)
