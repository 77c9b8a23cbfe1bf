// Stand-in for the WebRTC Android library's MediaConstraints, written for this SDK's tests (no media flows).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    public MediaConstraints() {
    }

    // Value of the key, mandatory entries first; null when absent or when constraints is null.
    static String find(MediaConstraints constraints, String key) {
        if (constraints == null) {
            return null;
        }
        for (List<KeyValuePair> list : List.of(constraints.mandatory, constraints.optional)) {
            for (KeyValuePair pair : list) {
                if (pair != null && key.equals(pair.key)) {
                    return pair.value;
                }
            }
        }
        return null;
    }
}
