package org.valnorex.socle.core.utils.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.valnorex.socle.core.utils.log.Logger;

/**
 * Configuration des applications : le fichier "nomAppli.properties" du classpath, lu une seule fois
 */
public class ConfigAppli {

    private static final Logger LOGGER = Logger.getLogger(ConfigAppli.class);

    /**
     * Fichiers deja lus, par nom d'application (null pour un fichier absent)
     */
    private static final Map<String, Properties> FICHIERS = new HashMap<String, Properties>();

    private String nomAppli;

    public void setNomAppli(String nomAppli) {
        this.nomAppli = nomAppli;
    }

    /**
     * Retourne la propriete du fichier de l'application
     */
    public String getProprieteStr(String cleStr) {
        return getProprieteStr(cleStr, nomAppli, null);
    }

    /**
     * Retourne la propriete du fichier de l'application donnee, ou la valeur par defaut
     */
    public String getProprieteStr(String cleStr, String nomAppliStr, String defautStr) {
        Properties proprietes = getFichier(nomAppliStr);
        return proprietes == null ? defautStr : proprietes.getProperty(cleStr, defautStr);
    }

    /**
     * Indique si le fichier de l'application est charge
     */
    public boolean isConfigCharge() {
        return getFichier(nomAppli) != null;
    }

    private static synchronized Properties getFichier(String nomAppliStr) {
        if (!FICHIERS.containsKey(nomAppliStr)) {
            Properties proprietes = null;
            InputStream in = ConfigAppli.class.getClassLoader().getResourceAsStream(nomAppliStr + ".properties");
            try {
                if (in != null) {
                    proprietes = new Properties();
                    proprietes.load(in);
                    in.close();
                }
            } catch (Exception e) {
                LOGGER.error("Lecture impossible de " + nomAppliStr + ".properties", e);
                proprietes = null;
            }
            FICHIERS.put(nomAppliStr, proprietes);
        }
        return FICHIERS.get(nomAppliStr);
    }
}
