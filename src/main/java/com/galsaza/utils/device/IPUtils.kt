/*
 * Network helpers for local devices: TCP connect probes, a blocking ping through the system ping
 * command, IPv4 format checks, and a test of whether an address shares the phone's Wi-Fi subnet.
 * The subnet test reads the Wi-Fi IP and mask from NetworkUtils and compares addresses as 32-bit
 * values. Each check turns exceptions into a negative result instead of throwing.
 */
package com.galsaza.utils.device

import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.galsaza.action.log.LogHelper
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.mcu.Socket8819CommThread
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.math.BigInteger
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket

object IPUtils {
    @get:JvmName("ipRegexLazy")
    private val ipRegex by lazy {
        Regex("^((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)$")
    }
    /**
     * 判断IP设备是否活着
     * 先用给定端口5s超时探测一次
     * 失败再5s超时端口59152探测一次
     */
    @JvmStatic
    fun isDeviceReachable(ip: String, delay: Int): Boolean {
        // The delay argument is used as the port of the first probe; only on failure is 59152
        // tried, so an unreachable device blocks the caller for up to about 10 s.
        val connected = canConnect(ip, delay, 5000)
        if (!connected) {
            return canConnect(ip, 59152, 5000)
        }
        return connected
    }

    /**
     * 判断IP设备否连通
     */
    @JvmStatic
    fun canConnect(ip: String, port: Int, timeout: Int): Boolean {
        val socket = Socket()
        return try {
            // soTimeout limits later reads while connect gets its own timeout; the result is read
            // before finally closes the socket, and any failure such as refusal, timeout or an
            // unresolvable host returns false.
            socket.soTimeout = timeout
            socket.connect(InetSocketAddress(ip, port), timeout)
            socket.isConnected
        } catch (e: Exception) {
            false
        } finally {
            socket.close()
        }
    }

    @JvmStatic
    fun startCommThread(
        uuid: String,
        ip: String,
        port: Int,
        callback: ResultCallback
    ) {
        val commThread = Socket8819CommThread(uuid, ip, port)
        // The callback is set before start so it is in place when the thread begins running.
        commThread.setCallback(callback)
        commThread.start()
    }

    /**
     * 获取子网掩码数值
     */
    private fun getNetMask(): Int {
        val inetAddr = Inet4Address.getByName(NetworkUtils.getNetMaskByWifi())
        val inetAddress = inetAddr.address
        return BigInteger(inetAddress).toInt().let {
            if (it == 0) (0xFFFFFF00 and 0xFFFFFFFF).toInt() else it
        }
    }

    @JvmStatic
    fun isValidIp(ip: String): Boolean {
        return getIpRegex().matches(ip)
    }

    /**
     * 判断目标IP是否与手机在同一子网
     */
    @JvmStatic
    fun isOnPhoneSubnet(targetIp: String): Boolean {
        return try {
            val phoneIp = NetworkUtils.getIpAddressByWifi()
            // getNetMask runs before the empty-IP check, so a failed mask lookup also ends in
            // false through the catch.
            val netMask = getNetMask()
            if (TextUtils.isEmpty(phoneIp)) {
                false
            } else isSameSubnet(phoneIp, targetIp, netMask)
        } catch (e: Exception) {
            false
        }
    }

    private fun isSameSubnet(ip1: String, ip2: String, netMask: Int): Boolean {
        return try {
            val inetAddr1 = Inet4Address.getByName(ip1)
            val inetAddr1Val = BigInteger(inetAddr1.address).toInt()
            val inetAddr2 = Inet4Address.getByName(ip2)
            val inetAddr2Val = BigInteger(inetAddr2.address).toInt()
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                val a = java.lang.Integer.toUnsignedLong(inetAddr1Val)
                val b = java.lang.Integer.toUnsignedLong(inetAddr2Val)
                val c = java.lang.Integer.toUnsignedLong(netMask)
                a and c == (b and c)
            } else {
                inetAddr1Val and netMask == (inetAddr2Val and netMask)
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Ping 指定次数,间隔1秒;
     * 全部丢包时回调0,否则回调1
     */
    fun pingDevice(uuid: String, ip: String, count: Int, callback: ResultCallback) {
        var count2 = count
        if (count2 <= 0) {
            count2 = 1
        }
        try {
            // ping指令,count是ping包个数
            val p = Runtime.getRuntime().exec(arrayOf("ping", "-c", count2.toString(), "-i", "1", ip))
            val inStream = p.inputStream
            val inputReader = InputStreamReader(inStream)
            val bReader = LineNumberReader(inputReader)
            val sb = StringBuilder()
            var line: String? = null
            // Reading to end of stream waits for ping to exit, roughly count seconds at the 1 s
            // interval.
            try {
                while (bReader.readLine().also { line = it } != null) {
                    sb.append(line).append('\n')
                }
            } finally {
                bReader.close()
                p.destroy()
                p.waitFor()
            }
            LogHelper.ActionLogger.d(" PingResult:$sb")
            val resultStr = sb.toString()
            // Empty output or output containing 100% packet loss reports 0; any other output
            // reports 1, and a failure to run or read the command reports 0.
            if (resultStr.isBlank() || resultStr.indexOf("100% packet loss") != -1) {
                //false
                callback.onSuccess(0)
            } else {
                callback.onSuccess(1)
            }
        } catch (e: Exception) {
            callback.onSuccess(0)
        }

    }

    fun getIpRegex(): Regex {
        return ipRegex
    }
}
