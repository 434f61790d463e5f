package cn.m4399.analy

// Names the callers use for classes that stand here under other names.
typealias JsonField = NameAnnotation
typealias SerializedName = NameAnnotation
typealias ResponseBody = HttpContent
typealias ResponseBody2 = HttpContent
typealias ContentData = AsciiBuffer
typealias AnalyticsConfig = Config
typealias ConfigRequest = DeviceInfo
