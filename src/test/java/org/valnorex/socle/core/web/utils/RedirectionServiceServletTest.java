/*
 * Calls the redirection servlet with query strings and checks where it redirects, what it keeps in
 * the shared session, and which requests it refuses with an error page. Static helpers that build
 * a link and replay the stored inner URL are checked against the same session.
 */
package org.valnorex.socle.core.web.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.valnorex.socle.api.admin.utils.ServiceEnum;

public class RedirectionServiceServletTest {

    /**
     * One session for every request, so the inner URL stored by one call is seen by the next.
     */
    private final MockHttpSession session = new MockHttpSession();

    private MockHttpServletResponse reponse;

    private MockHttpServletRequest requete(String requeteStr) throws Exception {
        MockHttpServletRequest requete = new MockHttpServletRequest("GET", "/RedirectionService");
        requete.setSession(session);
        for (String parametre : requeteStr.split("&")) {
            String[] nomValeur = parametre.split("=", 2);
            // Each pair is split on its first '=' only and its value decoded as UTF-8.
            requete.addParameter(nomValeur[0], URLDecoder.decode(nomValeur[1], "UTF-8"));
        }
        reponse = new MockHttpServletResponse();
        return requete;
    }

    private String redirige(String requeteStr) throws Exception {
        new RedirectionServiceServlet().service(requete(requeteStr), reponse);
        return reponse.getRedirectedUrl();
    }

    @Test
    public void testRedirection() throws Exception {
        assertEquals("/valnorex/group/notes/1", redirige("idService=1&urlInterneService=/page.action"));
        assertEquals("/page.action", session.getAttribute("urlRedirectionStr"));
        // A request without urlInterneService removes the URL kept by the previous one.
        assertEquals("/valnorex/group/gest-fichier/1", redirige("idService=3"));
        assertNull(session.getAttribute("urlRedirectionStr"));

        String lien = RedirectionServiceServlet.genereURLRedirection(ServiceEnum.NOTES, "/page.action?x=1");
        // The link's query part is fed back to the servlet and redirects like a hand-written
        // request.
        assertEquals("/valnorex/group/notes/1", redirige(lien.substring(lien.indexOf('?') + 1)));

        // The stored inner URL is used once: the first call redirects to it, the second finds
        // nothing and redirects nowhere.
        assertTrue(RedirectionServiceServlet.redirigeInterneService(requete("a=b"), reponse));
        assertEquals("/page.action?x=1", reponse.getRedirectedUrl());
        assertFalse(RedirectionServiceServlet.redirigeInterneService(requete("a=b"), reponse));
        assertNull(reponse.getRedirectedUrl());
    }

    @Test
    public void testRefus() throws Exception {
        for (String requeteStr : new String[] {"idService=abc&urlInterneService=/page.action",
                "idService=99&urlInterneService=/page.action", "idService=1&urlInterneService=http://ailleurs/",
                "idService=1&urlInterneService=//ailleurs", "idService=1&urlInterneService=/%5Cailleurs"}) {
            // Refused: a non-numeric id, the unknown id 99, an absolute URL, a protocol-relative
            // URL and a slash followed by a backslash; each gets no redirect and an error message.
            assertNull(requeteStr, redirige(requeteStr));
            assertTrue(requeteStr, reponse.getContentAsString().contains("messageerreur"));
        }
    }
}
