/*
 * Loads the SDK's settings from an XML resource into two fields and exposes them through getters.
 * parseBean must run first; until then both getters return null.
 */
package com.talrevik.user.bean;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.talrevik.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK's settings from res/xml/metadata.xml: the server's address and the AppsFlyer dev key.
 */
public class SDKConfigBean {
    private String serverUrl;
    private String appsflyerDevKey;

    public void parseBean(Activity activity) throws Exception {
        XmlResourceParser parser = activity.getResources().getXml(R.xml.metadata);
        try {
            int type;
            // Advances past the document start and any non-element events to the first start tag,
            // which is the root element. The attributes are read from that element.
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            // The null namespace selects plain attributes. A missing attribute gives null, which
            // the matching getter then returns.
            serverUrl = parser.getAttributeValue(null, "serverUrl");
            appsflyerDevKey = parser.getAttributeValue(null, "appsflyerDevKey");
        } finally {
            // The finally block closes the parser even when reading throws; the exception still
            // reaches the caller.
            parser.close();
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }
}
