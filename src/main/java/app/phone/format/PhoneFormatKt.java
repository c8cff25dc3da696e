/*
 * Builds the phone number string for both kinds of SMS code request by passing their district and
 * number to formatNumber. formatNumber joins the two with a hyphen unless the district is "86".
 */
package app.phone.format;

import sns.auth.plugin.ErrorMaps.AcquireSmsCodeRequest;

import sns.auth.plugin.ErrorMaps.VerifySmsCodeRequest;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneFormatKt {
    // Numbers of district "86" are returned without a district prefix.
    public static final String formatNumber(String district, String phoneNumber) {
        if (Intrinsics.areEqual(district, "86")) {
            return phoneNumber;
        }
        // For example, district "44" and number "123456" give "44-123456".
        return String.format("%s-%s", district, phoneNumber);
    }

    public static final String getFormattedPhoneNumber(AcquireSmsCodeRequest acquireSmsCodeRequest) {
        String district = acquireSmsCodeRequest.getDistrict();
        String phoneNumber = acquireSmsCodeRequest.getPhoneNumber();
        return formatNumber(district, phoneNumber);
    }

    public static final String getFormattedPhoneNumber(VerifySmsCodeRequest verifySmsCodeRequest) {
        String district = verifySmsCodeRequest.getDistrict();
        String phoneNumber = verifySmsCodeRequest.getPhoneNumber();
        return formatNumber(district, phoneNumber);
    }
}
