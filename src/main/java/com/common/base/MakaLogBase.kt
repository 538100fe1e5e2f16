package com.common.base

import java.io.Serializable

/**
 * Every field has a default, so an instance can be built with no arguments and filled in later.
 * Flags such as is_login and wifi are the strings "true"/"false", not booleans, and default to
 * "false".
 */
data class MakaLogBase(
    var uid: String = "", // 用户id
    var trace_id: String = "", // 链路id
    var sessionid: String = "", // 会话id
    var distinct_id: String = "", // 用户唯一标识符
    var is_login: String = "false", // 用户是否登录 true/false 默认为false
    var is_first_day: String = "false", // 当天是否第一次打开app true/false
    var platform: String = "", // 客户端系统， ios、Android
    var service: String = "im.maka.dorronex", // 打开app主体
    var app_version: String = "", // 应用版本号，如1.1.0
    var channel_id: String = "", // app渠道
    var device_id: String = "", // 设备唯一id
    var imei: String = "", // 全球设备唯一标识 (android)
    var mac: String = "", // WiFi接口的MAC地址 (android)
    var oaid: String = "", // android唯一标识
    var user_agent: String = "", // 设备ua
    var manufacturer: String = "", // 设备品牌，如 “vivo”
    var model: String = "", // 设备型号
    var os: String = "", // 设备厂商或系统，如 “HUAWEI”
    var os_version: String = "", // 手机系统版本号，如 "9.0"
    var network_type: String = "", // 网络环境
    var wifi: String = "false", // 是否Wi-Fi true/false
    var ip: String = "", // IP地址
    var city: String = "", // 城市
    var province: String = "", // 地区
    var country: String = "", // 国家
) : Serializable
