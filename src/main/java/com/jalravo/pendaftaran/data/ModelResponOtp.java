/*
 * Holds one otp_wa and one otp_sms settings object.
 */
package com.jalravo.pendaftaran.data;

import androidx.annotation.Keep;

@Keep
public class ModelResponOtp {
    public ModelOtpWa otp_wa;
    public ModelOtpSms otp_sms;
}
