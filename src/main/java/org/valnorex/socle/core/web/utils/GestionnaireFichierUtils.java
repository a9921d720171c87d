/*
 * Serves file manager requests on files under the root given by FichiersBusiness: info, folder
 * listing, deletion, upload and error reporting, each answered as an org.json object. A caller
 * first calls initialisation to reset per-request state, then setGetVar for each request variable,
 * where the path variable resolves the target file, and then one mode method. Mode methods return
 * null on failure after recording a localized message and a code, which getError then reports.
 * Limits and lists come from the configuration named by ConstantesCoreWeb.NOM_API_GEST_FICHIER,
 * and texts come from Struts localized resources in the current ActionContext locale.
 */
package org.valnorex.socle.core.web.utils;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.valnorex.socle.core.business.FichiersBusiness;
import org.valnorex.socle.core.utils.config.ConfigAppli;
import org.valnorex.socle.core.utils.log.Logger;
import org.valnorex.socle.core.web.reference.GestionnaireFichierJSONRef;
import org.valnorex.socle.core.web.reference.GestionnaireFichierLangRef;
import org.valnorex.socle.core.web.reference.GestionnaireFichierRef;

/**
 * Logique du gestionnaire de fichiers, sur la racine des fichiers de l'application.
 * Une instance par requete (bean prototype "gestionnaireFichier").
 */
public class GestionnaireFichierUtils {

    private static final Logger LOGGER = Logger.getLogger(GestionnaireFichierUtils.class);

    /**
     * Code des erreurs, hors echec du stockage d'un fichier charge
     */
    private static final int CODE_ERREUR = -1;

    /**
     * Used both as the text key and as the error code when storing an upload fails, so getError
     * then reports this string in place of -1.
     */
    private static final String ERREUR_CHARGEMENT_FICHIER = "ERREUR_CHARGEMENT_FICHIER";

    private ConfigAppli configAppli;

    private FichiersBusiness fichiersBusiness;

    private String contextPathStr;

    /**
     * Every variable of the current request, kept so error messages can quote the path exactly as
     * it was sent.
     */
    private final Map<String, String> getVarMap = new HashMap<String, String>();

    /**
     * Fichier designe par la variable filemanager.path
     */
    private File fichier;

    private String erreurStr;

    /**
     * Typed Object because it holds either the integer CODE_ERREUR or the string
     * ERREUR_CHARGEMENT_FICHIER.
     */
    private Object codeErreur;

    /**
     * Reprend une requete a neuf ; le chemin de contexte prefixe les URL de previsualisation
     */
    public void initialisation(String contextPathStr, String refererStr) {
        this.contextPathStr = contextPathStr;
        // Clearing the variables, file and error here keeps an error or path from an earlier
        // request out of this one.
        getVarMap.clear();
        fichier = null;
        erreurStr = null;
        codeErreur = null;
    }

    /**
     * Conserve la variable ; un chemin vide ou hors de la racine est refuse (INVALID_VAR)
     */
    public boolean setGetVar(String nomStr, String valeurStr) {
        // The value is stored even when the path is refused, so later messages can still quote it.
        getVarMap.put(nomStr, valeurStr);
        if (GestionnaireFichierRef.PATH.getLabel().equals(nomStr)) {
            try {
                // resoudChemin returns null for an empty path or one that canonicalizes outside
                // the root. For example, "../autre" gives null and INVALID_VAR. An I/O failure is
                // handled the same way.
                fichier = fichiersBusiness.resoudChemin(valeurStr);
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
                fichier = null;
            }
            if (fichier == null) {
                erreur(GestionnaireFichierLangRef.INVALID_VAR, nomStr);
                return false;
            }
        }
        return true;
    }

    /**
     * Informations du fichier ou du dossier designe
     */
    public JSONObject getInfo() {
        // Requires a prior setGetVar for the path variable, which sets the target file.
        if (!fichier.exists()) {
            erreur(GestionnaireFichierLangRef.FILE_DOES_NOT_EXIST, getVarMap.get(GestionnaireFichierRef.PATH.getLabel()));
            return null;
        }
        return getInfo(fichier);
    }

    /**
     * Contenu du dossier designe, cree s'il manque et qu'un site est donne
     */
    public JSONObject getFolder(Long siteIdLg) {
        // Fails only when the target is not a directory and either no site is given or mkdirs
        // fails. A missing folder requested with a site is created and comes back as an empty
        // listing. An existing regular file makes mkdirs return false, so it is refused.
        if (!fichier.isDirectory() && (siteIdLg == null || !fichier.mkdirs())) {
            erreur(GestionnaireFichierLangRef.DIRECTORY_NOT_EXIST, getVarMap.get(GestionnaireFichierRef.PATH.getLabel()));
            return null;
        }
        // Both lists hold decoded names and are compared with each child's decoded name. A
        // directory is checked only against the directory list, and a file only against the file
        // list.
        List<String> fichiersInterdits = getListe(GestionnaireFichierRef.UNALLOWED_FILES);
        List<String> dossiersInterdits = getListe(GestionnaireFichierRef.UNALLOWED_DIRS);
        JSONObject reponse = new JSONObject();
        // Entries are keyed by path, so a directory key ends with "/" through getChemin.
        for (File fils : fichier.listFiles()) {
            String nomStr = fichiersBusiness.decodeNomFichier(fils.getName());
            if (!(fils.isDirectory() ? dossiersInterdits : fichiersInterdits).contains(nomStr)) {
                JSONObject info = getInfo(fils);
                reponse.put(info.getString(GestionnaireFichierJSONRef.CHEMIN.getLabel()), info);
            }
        }
        return reponse;
    }

    /**
     * Supprime le fichier, ou le dossier avec son contenu
     */
    public JSONObject delete() {
        // The && order skips deletion for a missing target. If a nested deletion fails, the
        // entries already removed stay deleted and the call still reports an error.
        if (!fichier.exists() || !supprime(fichier)) {
            erreur(GestionnaireFichierLangRef.ERROR_DELETING_FILE, getVarMap.get(GestionnaireFichierRef.PATH.getLabel()));
            return null;
        }
        return getReponse(GestionnaireFichierJSONRef.CHEMIN, getChemin(fichier));
    }

    /**
     * Stocke le fichier charge dans le dossier du site (la racine sans site), sous son nom encode URL
     */
    public JSONObject add(Long siteIdLg, File fichierCharge, String nomFichierStr) {
        if (fichierCharge == null || !fichierCharge.isFile() || StringUtils.isEmpty(nomFichierStr)) {
            erreur(GestionnaireFichierLangRef.INVALID_FILE_UPLOAD);
            return null;
        }
        // The limit is in megabytes, and 0 or a missing parameter disables it. For example, 2
        // allows at most 2 × 1024 × 1024 = 2097152 bytes.
        long tailleMaxMoLg = Long.parseLong(getParametre(GestionnaireFichierRef.UPLOAD_SIZE, "0"));
        if (tailleMaxMoLg > 0 && fichierCharge.length() > tailleMaxMoLg * 1024 * 1024) {
            erreur(GestionnaireFichierLangRef.UPLOAD_FILES_SMALLER_THAN, tailleMaxMoLg);
            return null;
        }
        // Image-only mode judges the file by its name's extension alone, through isImage.
        if (Boolean.parseBoolean(getParametre(GestionnaireFichierRef.UPLOAD_IMAGESONLY, "false"))
                && !isImage(nomFichierStr)) {
            erreur(GestionnaireFichierLangRef.UPLOAD_IMAGES_ONLY);
            return null;
        }
        try {
            // Files are stored in the root when there is no site, and otherwise in a subfolder
            // named after the site id, for example root/42.
            File dossier = fichiersBusiness.getRacine();
            if (siteIdLg != null) {
                dossier = new File(dossier, siteIdLg.toString());
            }
            // URL encoding keeps the name a single path component ("/" becomes %2F) and turns
            // spaces into "+". For example, "mon fichier.pdf" is stored as "mon+fichier.pdf", and
            // decodeNomFichier restores it when listing.
            File destination = new File(dossier, URLEncoder.encode(nomFichierStr, "UTF-8"));
            // Overwriting is refused unless UPLOAD_OVERWRITE is "true".
            if (destination.exists()
                    && !Boolean.parseBoolean(getParametre(GestionnaireFichierRef.UPLOAD_OVERWRITE, "false"))) {
                erreur(GestionnaireFichierLangRef.FILE_ALREADY_EXISTS, nomFichierStr);
                return null;
            }
            // If the folder can't be created, the copy below fails and the catch reports it.
            dossier.mkdirs();
            // REPLACE_EXISTING is needed because reaching here with an existing destination means
            // overwriting was allowed.
            Files.copy(fichierCharge.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return getReponse(GestionnaireFichierJSONRef.CHEMIN, getChemin(destination))
                    .put(GestionnaireFichierJSONRef.NOM.getLabel(), nomFichierStr);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            // Unlike erreur, this stores the key string itself as the code, which lets callers
            // tell a storage failure from a validation refusal.
            erreurStr = getTexte(ERREUR_CHARGEMENT_FICHIER);
            codeErreur = ERREUR_CHARGEMENT_FICHIER;
            return null;
        }
    }

    /**
     * Derniere erreur ; sans erreur enregistree (mode non traite), MODE_ERROR
     */
    public JSONObject getError() {
        // With no recorded error, the message falls back to the MODE_ERROR text and the code to
        // -1.
        return new JSONObject()
                .put(GestionnaireFichierJSONRef.ERREUR.getLabel(),
                        erreurStr != null ? erreurStr : getTexte(GestionnaireFichierLangRef.MODE_ERROR.getLabel()))
                .put(GestionnaireFichierJSONRef.CODE.getLabel(), codeErreur != null ? codeErreur : CODE_ERREUR);
    }

    /**
     * Builds one entry: path, decoded name, type, preview URL and a properties object with the
     * modification date, the size and, for readable images, the dimensions.
     */
    private JSONObject getInfo(File fichierInfo) {
        boolean dossierBln = fichierInfo.isDirectory();
        String nomStr = fichiersBusiness.decodeNomFichier(fichierInfo.getName());
        JSONObject proprietes = new JSONObject()
                .put("Date Modified", new SimpleDateFormat(getParametre(GestionnaireFichierRef.DATE, "dd/MM/yyyy HH:mm"))
                        .format(new Date(fichierInfo.lastModified())))
                .put("Size", fichierInfo.length());
        String previsualisationStr;
        try {
            if (!dossierBln && isImage(nomStr)) {
                // An image preview points to recuperationFichier.action with the URL-encoded file
                // path and direct opening enabled.
                previsualisationStr = contextPathStr + "/recuperationFichier.action?ouvertureDirecteBln=true&cheminStr="
                        + URLEncoder.encode(fichierInfo.getPath(), "UTF-8");
                BufferedImage image = null;
                try {
                    // An unreadable image only loses its dimensions, and ImageIO.read also returns
                    // null when no reader handles the format.
                    image = ImageIO.read(fichierInfo);
                } catch (IOException e) {
                    LOGGER.debug("Image illisible : " + fichierInfo.getPath() + " (" + e.getMessage() + ")");
                }
                if (image != null) {
                    proprietes.put("Width", image.getWidth()).put("Height", image.getHeight());
                }
            } else {
                // Non-images get an icon URL made of the context path, the icon folder and either
                // the directory icon or the default icon, with empty parameters contributing
                // nothing.
                previsualisationStr = contextPathStr + getParametre(GestionnaireFichierRef.ICONS_PATH, "")
                        + getParametre(dossierBln ? GestionnaireFichierRef.ICONS_DIRECTORY
                                : GestionnaireFichierRef.ICONS_DEFAULT, "");
            }
        } catch (IOException e) {
            // UTF-8 is always supported by the platform, so the encoding exception is only wrapped
            // to stay unchecked.
            throw new IllegalStateException(e);
        }
        // The type is "dir" for folders, and otherwise the lowercased text after the last dot. A
        // name without a dot gives "".
        return getReponse(GestionnaireFichierJSONRef.CHEMIN, getChemin(fichierInfo))
                .put(GestionnaireFichierJSONRef.NOM_FICHIER.getLabel(), nomStr)
                .put(GestionnaireFichierJSONRef.TYPE_FICHIER.getLabel(),
                        dossierBln ? "dir" : StringUtils.substringAfterLast(nomStr, ".").toLowerCase())
                .put(GestionnaireFichierJSONRef.PREVISUALISATION.getLabel(), previsualisationStr)
                .put(GestionnaireFichierJSONRef.PROPRIETES.getLabel(), proprietes);
    }

    /**
     * The success shape carries an empty error and code 0, the counterpart of getError.
     */
    private JSONObject getReponse(GestionnaireFichierJSONRef cle, String valeurStr) {
        return new JSONObject().put(cle.getLabel(), valeurStr)
                .put(GestionnaireFichierJSONRef.ERREUR.getLabel(), "")
                .put(GestionnaireFichierJSONRef.CODE.getLabel(), 0);
    }

    private String getChemin(File fichierChemin) {
        // The trailing "/" marks folders, both in responses and in getFolder keys.
        return fichierChemin.getPath() + (fichierChemin.isDirectory() ? "/" : "");
    }

    /**
     * Deletes depth-first, children before their parent, and stops at the first failure. listFiles
     * returns null for a plain file, so a file goes straight to delete().
     */
    private boolean supprime(File fichierSupprime) {
        File[] fils = fichierSupprime.listFiles();
        if (fils != null) {
            for (File f : fils) {
                if (!supprime(f)) {
                    return false;
                }
            }
        }
        return fichierSupprime.delete();
    }

    private boolean isImage(String nomStr) {
        // The extension is lowercased before comparison, so "photo.JPG" matches "jpg". A name
        // without a dot yields "", which split lists never contain.
        return getListe(GestionnaireFichierRef.IMAGES).contains(StringUtils.substringAfterLast(nomStr, ".").toLowerCase());
    }

    private List<String> getListe(GestionnaireFichierRef ref) {
        // StringUtils.split drops empty tokens, so an empty or missing parameter gives an empty
        // list. Spaces are kept, so "jpg, png" yields " png".
        return Arrays.asList(StringUtils.split(getParametre(ref, ""), ","));
    }

    private String getParametre(GestionnaireFichierRef ref, String defautStr) {
        // Every file manager parameter comes from that configuration, falling back to the given
        // default when the file or key is missing.
        return configAppli.getProprieteStr(ref.getLabel(), ConstantesCoreWeb.NOM_API_GEST_FICHIER, defautStr);
    }

    private void erreur(GestionnaireFichierLangRef ref, Object... args) {
        erreurStr = getTexte(ref.getLabel(), args);
        codeErreur = CODE_ERREUR;
    }

    private String getTexte(String cleStr, Object... args) {
        // Needs an ActionContext on the current thread to get the locale, and fills the arguments
        // into the text found for the key.
        return LocalizedTextUtil.findDefaultText(cleStr, ActionContext.getContext().getLocale(), args);
    }

    public void setConfigAppli(ConfigAppli configAppli) {
        this.configAppli = configAppli;
    }

    public void setFichiersBusiness(FichiersBusiness fichiersBusiness) {
        this.fichiersBusiness = fichiersBusiness;
    }
}
