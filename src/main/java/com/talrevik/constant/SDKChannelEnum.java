/*
 * Maps a channel name to its account channel, ignoring case.
 */
package com.talrevik.constant;

import java.util.Locale;

public class SDKChannelEnum {

    public enum AccountChannel {
        FACEBOOK, GOOGLE, TWITTER
    }

    public static AccountChannel getChannelEnum(String channel) {
        // Locale.ROOT keeps upper-casing the same in every locale; an unknown name throws
        // IllegalArgumentException.
        return AccountChannel.valueOf(channel.toUpperCase(Locale.ROOT));
    }
}
