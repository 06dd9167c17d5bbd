/*
 * Picks the client key alias for the TLS handshake by returning the first key the map yields, or
 * null when the key store offers none.
 */
package com.cz.a3cz.suklMessenger;

import java.net.Socket;
import java.util.Map;

import org.apache.http.ssl.PrivateKeyDetails;
import org.apache.http.ssl.PrivateKeyStrategy;

public class AliasResolver implements PrivateKeyStrategy {
    @Override
    public String chooseAlias(Map<String, PrivateKeyDetails> map, Socket socket) {
        if (map.size() >= 1)
            return map.entrySet().iterator().next().getKey();

        return null;
    }
}
