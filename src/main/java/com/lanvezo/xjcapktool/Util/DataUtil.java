package com.lanvezo.xjcapktool.Util;

import com.youyi.yyviewsdklibrary.Bean.AppBean;

/**
 * Data shared between screens.
 */
public class DataUtil {
    /** The app whose details are shown. */
    public static AppBean mAppBeanNow;
}
