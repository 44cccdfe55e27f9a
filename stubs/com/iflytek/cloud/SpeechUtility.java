// Stand-in for the iFlytek speech SDK's utility: it keeps the one utility; the appid is not checked.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    static SpeechUtility utility;

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
