/*
 * Drives the file-manager action through real Struts requests and checks its JSON replies for
 * upload, folder listing, file info, deletion, image previews, per-site subfolders and refused
 * input. Every request ends in execute, which keeps the last action and its result string in
 * fields that the assertions read right after the call. Files are created under racine, which the
 * base setup empties before each test, so a listing starts with no entries.
 */
package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class AffichageGestionnaireFichierActionTest extends SocleTestCase {

    private static final String URI = "/affichageGestionnaireFichier.action";

    /**
     * Overwritten by every execute, so it and resultat describe only the most recent request.
     */
    private AffichageGestionnaireFichierAction action;

    private String resultat;

    private JSONObject json(String uri, String... parametres) throws Exception {
        return execute(proxy(uri, parametres));
    }

    private JSONObject execute(ActionProxy proxy) throws Exception {
        action = (AffichageGestionnaireFichierAction) proxy.getAction();
        resultat = proxy.execute();
        // An empty reply is returned as null instead of being parsed, because an org.json object
        // cannot be built from an empty string; a caller that expects a body then fails on the
        // null.
        return action.getReponseJSON().length() == 0 ? null : new JSONObject(action.getReponseJSON());
    }

    private JSONObject ajoute(File fichier, String nom) throws Exception {
        return ajoute(null, fichier, nom);
    }

    /**
     * Chargement d'un fichier, dans le site de la conversation quand il est donne
     */
    private JSONObject ajoute(Long siteId, File fichier, String nom) throws Exception {
        // proxy() copies its parameters into a fresh mock request, so the mode must be passed
        // here; the file and its name are then set directly on the action instead of through a
        // multipart body.
        ActionProxy proxy = proxy(URI, "mode", "add");
        if (siteId != null) {
            // Set after proxy(), which recreates the mock request and session, so an attribute set
            // earlier would be lost.
            request.getSession().setAttribute("convImage_entiteId", siteId);
        }
        ((AffichageGestionnaireFichierAction) proxy.getAction()).setNewfile(fichier);
        ((AffichageGestionnaireFichierAction) proxy.getAction()).setNewfileFileName(nom);
        return execute(proxy);
    }

    public void testGestionnaire() throws Exception {
        json(URI);
        assertEquals("success", resultat);

        // The source file is written one level above racine so it never shows in the listings; the
        // target name has accents and a space to check that they reach the listing unchanged.
        JSONObject ajout = ajoute(fichier("../charge.tmp", "contenu"), "été 2024.txt");
        assertEquals("ajax", resultat);
        assertEquals(0, ajout.getInt("Code"));
        // The returned path is both the key of the getfolder entry and the path parameter for
        // getinfo and delete.
        String chemin = ajout.getString("Path");

        JSONObject dossier = json(URI, "mode", "getfolder");
        assertEquals("été 2024.txt", dossier.getJSONObject(chemin).getString("Filename"));

        JSONObject info = json(URI, "mode", "getinfo", "path", chemin);
        assertEquals("getinfo", resultat);
        // 7 is the byte length of "contenu" written as UTF-8.
        assertEquals(7, info.getJSONObject("Properties").getInt("Size"));
        assertTrue(info.getJSONObject("Properties").has("Date Modified"));

        assertEquals(0, json(URI, "mode", "delete", "path", chemin).getInt("Code"));
        // After the delete the listing is an object with zero keys.
        assertEquals(0, json(URI, "mode", "getfolder").length());
    }

    public void testPrevisualisation() throws Exception {
        File image = new File(racine, "image.png");
        // A 3 by 2 pixel PNG, so the preview action has real dimensions to report.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        JSONObject info = json("/previsualisationFichier.action", "mode", "getinfo", "path", image.getPath());
        assertEquals("ajax", resultat);
        assertEquals(3, info.getJSONObject("Properties").getInt("Width"));
        assertEquals(2, info.getJSONObject("Properties").getInt("Height"));
        assertTrue(info.getString("Preview").contains("recuperationFichier.action?ouvertureDirecteBln=true"));

        // Delete through the preview action answers Code -1 and the image is still on disk.
        assertEquals(-1, json("/previsualisationFichier.action", "mode", "delete", "path", image.getPath()).getInt("Code"));
        assertTrue(image.exists());

        File abimee = new File(racine, "abimee.png");
        // Keeps only the first 30 bytes of the PNG: the listing still reports Size 30 but no
        // Width, so an unreadable image is listed without dimensions.
        FileUtils.writeByteArrayToFile(abimee, Arrays.copyOf(FileUtils.readFileToByteArray(image), 30));
        JSONObject proprietes = json(URI, "mode", "getfolder").getJSONObject(abimee.getPath()).getJSONObject("Properties");
        assertEquals(30, proprietes.getInt("Size"));
        assertFalse(proprietes.has("Width"));
    }

    public void testSiteDeLaConversation() throws Exception {
        // With site 7 in the session the upload lands in the subfolder 7 under racine.
        assertEquals(new File(racine, "7/a.txt").getPath(), ajoute(7L, fichier("../charge.tmp", "x"), "a.txt").getString("Path"));

        ActionProxy proxy = proxy(URI, "mode", "getfolder");
        // Both attributes follow proxy() for the same reason as in ajoute; listing site 8 returns
        // nothing yet creates its folder.
        request.getSession().setAttribute("convImage_entiteId", 8L);
        request.getSession().setAttribute("convImage_proprietaireEntiteId", 3L);
        assertEquals(0, execute(proxy).length());
        assertTrue(new File(racine, "8").isDirectory());
    }

    public void testCheminHorsRacineEtModeNonTraite() throws Exception {
        fichier("a.txt", "a");
        // The same message is expected for an absolute path, for a sibling folder reached through
        // "..", and for a relative path climbing out of racine.
        String invalide = getText("filemanager.lang.invalid_var", "filemanager.path");
        assertEquals(invalide, json(URI, "mode", "getinfo", "path", "/etc/passwd").getString("Error"));
        assertEquals(invalide, json(URI, "mode", "delete", "path", racine.getPath() + "/../gest-fichier-autre").getString("Error"));
        assertEquals(invalide, json(URI, "mode", "getinfo", "path", "../../../etc/passwd").getString("Error"));
        // rename is not a handled mode, so the reply carries the mode error.
        assertEquals(getText("filemanager.lang.mode_error"), json(URI, "mode", "rename", "path", "a.txt").getString("Error"));
        assertEquals(getText("filemanager.lang.file_does_not_exist", "b.txt"),
                json(URI, "mode", "getinfo", "path", "b.txt").getString("Error"));
    }

    public void testRefusDesChargements() throws Exception {
        // 1024 * 1024 + 1 NUL characters give 1048577 bytes in UTF-8, one over 1048576; the
        // expected message is formatted with the argument 1.
        File gros = fichier("../gros.tmp", new String(new char[1024 * 1024 + 1]));
        assertEquals(getText("filemanager.lang.upload_files_smaller_than", 1L), ajoute(gros, "gros.txt").getString("Error"));
        // A null file is refused before any name check.
        assertEquals(getText("filemanager.lang.invalid_file_upload"), ajoute(null, "vide.txt").getString("Error"));

        fichier("a.txt", "a");
        assertEquals(getText("filemanager.lang.file_already_exists", "a.txt"),
                ajoute(fichier("../charge.tmp", "b"), "a.txt").getString("Error"));
        // The refused upload leaves the existing a.txt with its first content.
        assertEquals("a", FileUtils.readFileToString(new File(racine, "a.txt")));

        // A plain file named 9 takes the place of site 9's folder, so the upload into that site
        // fails with the code ERREUR_CHARGEMENT_FICHIER.
        fichier("9", "pas un dossier");
        JSONObject erreur = ajoute(9L, fichier("../charge.tmp", "x"), "b.txt");
        assertEquals("ERREUR_CHARGEMENT_FICHIER", erreur.getString("Code"));
        assertEquals(getText("ERREUR_CHARGEMENT_FICHIER_JS"), erreur.getString("Error"));
        // racine still holds only a.txt and 9: the failed uploads left nothing behind.
        assertEquals(2, racine.list().length);
    }

    private String getText(String cle, Object... arguments) {
        // Expected messages come from the Struts default resource bundles in the JVM default
        // locale, with the same arguments, instead of hard-coded text.
        return LocalizedTextUtil.findDefaultText(cle, Locale.getDefault(), arguments);
    }
}
