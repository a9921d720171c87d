package org.valnorex.socle.core.business;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.valnorex.socle.core.business.exception.ServiceFonctionnelleException;
import org.valnorex.socle.core.business.exception.ServiceTechniqueException;
import org.valnorex.socle.core.utils.config.ConfigAppli;

/**
 * Acces aux fichiers stockes sous la racine des fichiers de l'application
 * (CHEMIN_FICHIERS_COMMUN + CHEMIN_FICHIERS_RELATIF_APPLI)
 */
public class FichiersBusiness {

    private ConfigAppli configAppli;

    public void setConfigAppli(ConfigAppli configAppli) {
        this.configAppli = configAppli;
    }

    /**
     * @return la racine des fichiers de l'application
     */
    public File getRacine() throws IOException {
        return new File(configAppli.getProprieteStr("CHEMIN_FICHIERS_COMMUN", "fmk-core-ent", null)
                + configAppli.getProprieteStr("CHEMIN_FICHIERS_RELATIF_APPLI")).getCanonicalFile();
    }

    /**
     * Resout un chemin relatif a la racine, ou absolu a l'interieur de la racine
     *
     * @return le fichier, ou null si le chemin est vide ou sort de la racine
     */
    public File resoudChemin(String cheminStr) throws IOException {
        if (cheminStr == null || cheminStr.length() == 0) {
            return null;
        }
        File racine = getRacine();
        File fichier = new File(cheminStr);
        if (!fichier.isAbsolute()) {
            fichier = new File(racine, cheminStr);
        }
        fichier = fichier.getCanonicalFile();
        String racineStr = racine.getPath() + File.separator;
        if (fichier.equals(racine) || fichier.getPath().startsWith(racineStr)) {
            return fichier;
        }
        return null;
    }

    /**
     * Retourne le fichier stocke
     *
     * @throws ServiceFonctionnelleException si le fichier n'existe pas, est un dossier ou sort de la racine
     */
    public File getFichier(String cheminStr) throws ServiceFonctionnelleException, ServiceTechniqueException {
        File fichier;
        try {
            fichier = resoudChemin(cheminStr);
        } catch (IOException e) {
            throw new ServiceTechniqueException("Chemin illisible : " + cheminStr, e);
        }
        if (fichier == null) {
            throw new ServiceFonctionnelleException("Le chemin demande n'est pas autorise : " + cheminStr);
        }
        if (!fichier.isFile()) {
            throw new ServiceFonctionnelleException("Le fichier demande n'existe pas : " + cheminStr);
        }
        return fichier;
    }

    /**
     * Decode le nom stocke (encode URL, UTF-8, au chargement par le gestionnaire de fichiers)
     */
    public String decodeNomFichier(String nomStr) {
        try {
            return URLDecoder.decode(nomStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
