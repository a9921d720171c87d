package org.valnorex.socle.core.web.utils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.valnorex.socle.core.utils.log.Logger;

/**
 * Classe utilitaire, contenant les methodes pour prendre en charge les exceptions 
 * dans les modules Struts 2. 
 */
public class ExceptionUtils {
	
    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger(ExceptionUtils.class);

    /**
     * Methode a utiliser dans le cas d'un appel XMLHTTPRequest de facon a renvoyer un code d'erreur 500
     * a la place de la jsp d'erreur.
     * @return null afin de ne pas rechercher de JSP
     */
    public static String retourneErreurAjax () {
        try {
            // Sends status 500 so the XMLHttpRequest caller gets an error code instead of the
            // error page. An IOException is only logged, and null is still returned.
            ServletActionContext.getResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        catch (IOException ioe) {
            LOGGER.error(ioe.getMessage(), ioe);
        }
        // Pour indiquer au navigateur de ne pas rechercher de JSP
        return null;
    }
}
