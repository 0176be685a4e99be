// Stand-in for Firebase's instance id (Firebase is not usable here): one token a sender id and scope, made on
// this device and kept for its lifetime.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final Map<String, String> tokens = new HashMap<>();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        String key = senderId + "/" + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, UUID.randomUUID().toString());
        }
        return tokens.get(key);
    }
}
