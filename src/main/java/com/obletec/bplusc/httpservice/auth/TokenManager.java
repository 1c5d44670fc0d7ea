/*
 * Supplies the values used to identify the user: the SIM's IMSI from the telephony service, the
 * session from LoginInfo, and a token that hashes a key together with a counter.
 */
package com.obletec.bplusc.httpservice.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.util.StorageUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 订购时的身份凭据：SIM 卡的 IMSI，会话密钥，由密钥和请求计数算出的 stoken
 */
public final class TokenManager
{
    private static final TokenManager instance = new TokenManager();

    private TokenManager()
    {
    }

    public static TokenManager getInstance()
    {
        return instance;
    }

    /** SIM 卡的 IMSI，读不到时为 null */
    public String getImsi()
    {
        try
        {
            // Without phone-state permission this call throws SecurityException, which is turned
            // into null here.
            return ((TelephonyManager) StorageUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE))
                .getSubscriberId();
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /** 登录的会话 */
    public String getSessionKey()
    {
        return LoginInfo.getSession();
    }

    /** 密钥和计数的 MD5（十六进制），密钥为 null 时为 null */
    public String buildStoken(String key, int counter)
    {
        // A null key returns null instead of hashing the text "null" that string concatenation
        // would produce.
        if (key == null)
        {
            return null;
        }
        try
        {
            StringBuilder token = new StringBuilder();
            // The counter is appended as decimal text, so key "ab" with counter 7 hashes the UTF-8
            // bytes of "ab7".
            for (byte b : MessageDigest.getInstance("MD5").digest((key + counter).getBytes("UTF-8")))
            {
                // Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
                // MD5 digest; a negative byte prints unsigned, so -1 gives ff.
                token.append(String.format("%02x", b));
            }
            return token.toString();
        }
        catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e)
        {
            // MD5 and UTF-8 are required on every Java platform, so this only turns the checked
            // exceptions into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
