/*
 * Checks that the download action writes a file under racine to the response, as an attachment by
 * default or inline with ouvertureDirecteBln, and that it refuses a missing file, a folder, an
 * absolute path and a path outside racine.
 */
package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.ActionProxy;

import java.io.File;

public class RecuperationFichierActionTest extends SocleTestCase {

    private static final String URI = "/recuperationFichier.action";

    public void testTelechargement() throws Exception {
        File fichier = fichier("%C3%A9t%C3%A9+2024.txt", "contenu");
        // A null result means the action wrote the response itself; the header shows the decoded
        // name the test expects.
        assertNull(proxy(URI, "cheminStr", fichier.getPath()).execute());
        assertEquals("attachment; filename=\"été 2024.txt\";", response.getHeader("Content-Disposition"));
        assertEquals("application/octet-stream", response.getContentType());
        assertEquals("contenu", response.getContentAsString());

        // A path relative to racine is accepted too; inline mode drops the header and sends
        // text/plain.
        assertNull(proxy(URI, "cheminStr", "%C3%A9t%C3%A9+2024.txt", "ouvertureDirecteBln", "true").execute());
        assertNull(response.getHeader("Content-Disposition"));
        assertEquals("text/plain", response.getContentType());
        assertEquals("contenu", response.getContentAsString());
    }

    public void testFichierRefuse() throws Exception {
        fichier("dossier/a.txt", "a");
        for (String chemin : new String[] {"absent.txt", "dossier", "/etc/passwd", "../gest-fichier-autre/a.txt"}) {
            ActionProxy proxy = proxy(URI, "cheminStr", chemin);
            assertEquals(chemin, "input", proxy.execute());
            assertEquals(1, ((RecuperationFichierAction) proxy.getAction()).getActionErrors().size());
            // Each refusal gives input, one action error and an empty body.
            assertEquals(0, response.getContentAsByteArray().length);
        }
    }
}
