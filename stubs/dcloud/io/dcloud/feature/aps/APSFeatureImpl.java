// Stand-in for the web-app runtime's io.dcloud.feature.aps.APSFeatureImpl (the push feature's message store).
package io.dcloud.feature.aps;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APSFeatureImpl {
    /** Action of the broadcast that asks for a notification of a push message. */
    public static final String CREATE_NOTIFICATION = "io.dcloud.feature.aps.CREATE_NOTIFICATION";

    private static final Map<String, List<PushMessage>> sMessages = new HashMap<String, List<PushMessage>>();

    /** Keeps the message, in memory, under the app id. */
    public static void addPushMessage(Context context, String appid, PushMessage message) {
        List<PushMessage> messages = sMessages.get(appid);
        if (messages == null) {
            messages = new ArrayList<PushMessage>();
            sMessages.put(appid, messages);
        }
        messages.add(message);
    }

    /** The messages kept under the app id (empty when none). */
    public static List<PushMessage> getPushMessages(String appid) {
        List<PushMessage> messages = sMessages.get(appid);
        return messages == null ? new ArrayList<PushMessage>() : messages;
    }
}
