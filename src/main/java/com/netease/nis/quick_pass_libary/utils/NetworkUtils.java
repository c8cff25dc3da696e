/*
 * Static helpers for the quick-pass flow: debug logging gated on QuickPass.debug, AES/GCM sealing
 * of a text with a fresh random IV on each call, a format check for mainland mobile numbers, and
 * reads of device state. The device reads ask the system for ConnectivityManager or
 * TelephonyManager on every call. They turn a missing service, a missing permission or an absent
 * value into UNKNOWN or an empty string instead of throwing. The only state kept between calls is
 * the SecureRandom that feeds the IVs.
 */
package com.netease.nis.quick_pass_libary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.netease.nis.quick_pass_libary.QuickPass;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NetworkUtils {

    /** Which networks are up: Wi-Fi only, mobile data only, both, or none. */
    public enum NetworkType {
        UNKNOWN(0),
        MOBILE_WIFI_ONLY(1),
        MOBILE_DATA_ONLY(2),
        MOBILE_DATA_AND_WIFI(3);

        /**
         * Numeric form of the constant: 0 none, 1 Wi-Fi only, 2 cellular only, 3 both.
         */
        public final int value;

        NetworkType(int value) {
            this.value = value;
        }
    }

    /**
     * AES-128 key of {@link #encrypt}, shared with the server that opens the tokens. The text is
     * Base64 of a 12-byte random IV followed by the AES/GCM cipher text (128-bit tag).
     */
    public static final String TOKEN_KEY = "qp-token-key-v1!";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void log(String format, Object... args) {
        if (QuickPass.debug) {
            // With no args the format is logged as is, so a message holding '%' is never parsed by
            // String.format.
            Log.d(QuickPass.TAG, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static String encrypt(String text) {
        try {
            // A new random IV on each call means the same text encrypts to a different output each
            // time; GCM must never reuse an IV under one key.
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The key is the UTF-8 bytes of TOKEN_KEY; a byte length other than 16, 24 or 32 makes
            // init fail, and any GeneralSecurityException here ends as an unchecked
            // IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The layout is iv then sealed, where sealed carries the 16-byte tag after the cipher
            // text: for a 5-byte text, 12 + 5 + 16 = 33 bytes, which Base64 without line breaks
            // turns into 44 characters.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES/GCM is not available", e);
        }
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidMobile(String mobile) {
        // matches needs the whole string to fit, so "13800000001" passes while "+8613800000001" or
        // a 12-digit number fails; null gives false rather than an exception.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkType.UNKNOWN;
        }
        boolean mobile = false;
        boolean wifi = false;
        // The flags are ORed over every network, so one cellular and one Wi-Fi network together
        // count as both; networks whose capabilities come back null are skipped.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                mobile |= capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                wifi |= capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        }
        if (mobile) {
            return wifi ? NetworkType.MOBILE_DATA_AND_WIFI : NetworkType.MOBILE_DATA_ONLY;
        }
        return wifi ? NetworkType.MOBILE_WIFI_ONLY : NetworkType.UNKNOWN;
    }

    /** The subscriber id, or "" when it can't be read (no READ_PHONE_STATE, no SIM). */
    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device id, or "" when it can't be read (apps may not read it from Android 10 on). */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = tm == null ? null
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
