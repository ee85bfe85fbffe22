/*
 * Rewrites request URLs by swapping ApiUrls.HOST for a domain stored in preferences under
 * "Domain". The singleton keeps the last non-null Context passed to getInstance. replaceDomain
 * returns URLs unchanged until such a context has been supplied.
 */
package com.valrotec.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.valrotec.data.ApiUrls;

/**
 * 域名配置
 */
public class DomainConfig {

    private static DomainConfig instance = null;
    private static Context context = null;

    private DomainConfig() {
    }

    public static DomainConfig getInstance(Context paramContext) {
        if (instance == null)
            instance = new DomainConfig();
        if (paramContext != null)
            context = paramContext;
        return instance;
    }

    /**
     * 替换域名
     */
    public String replaceDomain(String url) {
        if (context != null) {
            String apiDomain = PrefUtils.getString(context, "Domain");
            // The stored domain must be longer than five characters and pass URLUtil.isValidUrl;
            // otherwise the original URL is returned.
            if (!TextUtils.isEmpty(apiDomain) && apiDomain.length() > 5) {
                if (URLUtil.isValidUrl(apiDomain)) {
                    // String.replace swaps every occurrence of HOST, not only a leading one.
                    url = url.replace(ApiUrls.HOST, apiDomain);
                }

            }
        }
        return url;
    }

}
