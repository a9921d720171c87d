package org.valnorex.socle.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Construction des liens vers la servlet de redirection de service
 */
public class RedirectionServiceUtils {

    /**
     * @return le lien RedirectionService?idService=...&urlInterneService=... (cible encodee)
     */
    public static String genereURLRedirection(Long serviceId, String urlInterneCible) {
        try {
            return "RedirectionService?idService=" + serviceId + "&urlInterneService="
                    + URLEncoder.encode(urlInterneCible, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
