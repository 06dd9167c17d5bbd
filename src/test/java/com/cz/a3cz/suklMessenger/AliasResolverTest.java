/*
 * Checks that chooseAlias returns null for an empty alias map and otherwise returns the map's
 * first key.
 */
package com.cz.a3cz.suklMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.ssl.PrivateKeyDetails;
import org.junit.Test;

/**
 * AliasResolver's choice of the client key.
 */
public class AliasResolverTest {
    @Test
    public void takesFirstAliasOrNull() {
        // LinkedHashMap keeps insertion order, so "zeta" coming ahead of "alpha" shows the choice
        // is first-inserted, not alphabetical.
        Map<String, PrivateKeyDetails> aliases = new LinkedHashMap<>();
        assertNull(new AliasResolver().chooseAlias(aliases, null));
        aliases.put("zeta", null);
        aliases.put("alpha", null);
        assertEquals("zeta", new AliasResolver().chooseAlias(aliases, null));
    }
}
