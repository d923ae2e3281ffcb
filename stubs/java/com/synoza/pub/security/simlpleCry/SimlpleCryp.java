// Stand-in for the SimlpleCryp class, which is not part of this project. It decodes nothing:
// decodeString looks the hidden value up in simlpleCryp.properties, which says what it stands
// for on this machine.
package com.synoza.pub.security.simlpleCry;

import java.io.InputStream;
import java.util.Properties;

public class SimlpleCryp {
    // The stand-in holds no key; decodeString does not use it.
    public static String desKey;

    private static final Properties settings = new Properties();

    static {
        try (InputStream in = SimlpleCryp.class.getResourceAsStream("/simlpleCryp.properties")) {
            settings.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns what the settings file gives for encoded, or null when it names none. */
    public static String decodeString(String key, String encoded) {
        return settings.getProperty(encoded);
    }
}
