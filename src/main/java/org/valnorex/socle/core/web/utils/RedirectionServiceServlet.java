/*
 * Two-step redirect to a portal service. A request to this servlet carries idService and an
 * optional urlInterneService: the id is resolved through ServiceEnum, a relative target URL is
 * kept in the session, and the browser is sent to the service's community page. When that page
 * later calls redirigeInterneService, the stored URL is read, removed and followed. estUrlInterne
 * checks the URL at both steps, and errors reaching doGet or doPost are logged and answered with a
 * fixed HTML error page.
 */
package org.valnorex.socle.core.web.utils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.valnorex.socle.api.admin.utils.ServiceEnum;
import org.valnorex.socle.core.utils.RedirectionServiceUtils;
import org.valnorex.socle.core.utils.log.Logger;

public class RedirectionServiceServlet extends HttpServlet {

    private static final long serialVersionUID = -5380677179109550397L;

    private static final Logger LOGGER = Logger.getLogger(RedirectionServiceServlet.class);

    /**
     * Request parameter holding the numeric service id, parsed with Long.parseLong.
     */
    protected static final String PARAMETRE_REQUEST_SERVICE_ID = "idService";

    protected static final String PARAMETRE_REQUEST_URL_CIBLE = "urlInterneService";

    /**
     * The service redirect target is this prefix, then the service name, then the suffix below:
     * /valnorex/group/<nomService>/1.
     */
    protected static final String PREFIXE_URL_COMMUNAUTE_PORTAIL = "/valnorex/group/";

    protected static final String SUFFIXE_URL_INDEX_COMMUNAUTE_PORTAIL = "/1";

    /**
     * Session key linking the two steps: written by redirigeVersService, then read and cleared by
     * redirigeInterneService.
     */
    protected static final String PARAMETRE_SESSION_URL_CIBLE = "urlRedirectionStr";

    protected static final String NOM_ACCES_SERVLET = "RedirectionService";

    /**
     * Application root paths that redirigeInterneService never redirects to when the stored URL
     * equals them exactly.
     */
    private static final String ELIOT_NOTE_APP_URL = "/eliot-notes-app/";

    private static final String ELIOT_ABSENCES_APP_URL = "/eliot-absences-app/";

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.
     * HttpServletRequest , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException {
        // Any exception escaping the redirect is logged and answered with the error page instead
        // of propagating.
        try {
            redirigeVersService(req, resp);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            ecritPageErreur(resp);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.
     * HttpServletRequest , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
            IOException {
        try {
            redirigeVersService(req, resp);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            ecritPageErreur(resp);
        }
    }

    /**
     * Redirection vers le service
     * 
     * @param req
     * @param resp
     * @throws IOException
     */
    public void redirigeVersService(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String idServiceStr = req.getParameter(PARAMETRE_REQUEST_SERVICE_ID);
        ServiceEnum serviceEnum = null;
        // A missing or non-numeric id makes parseLong throw; the error page is written, and
        // processing goes on with serviceEnum null.
        try {
            // Recherche du bean du service demande
            serviceEnum = ServiceEnum.getServiceEnumParId(Long.parseLong(idServiceStr));
        } catch (Exception e) {
            LOGGER.error("L'identifiant de service fourni n'est pas correct.");
            ecritPageErreur(resp);
        }

        String urlInterneServiceStr = req.getParameter(PARAMETRE_REQUEST_URL_CIBLE);
        // A null target passes this test; a non-null one must be a relative URL as judged by
        // estUrlInterne.
        if (urlInterneServiceStr != null && !estUrlInterne(urlInterneServiceStr)) {
            LOGGER.error("L'url interne fournie n'est pas correcte.");
            // A non-null serviceEnum means the catch above did not already write the error page,
            // so the page is written here only in that case.
            if (serviceEnum != null) {
                ecritPageErreur(resp);
            }
            return;
        }
        // ajout de l'url interne cible dans la session
        req.getSession().setAttribute(PARAMETRE_SESSION_URL_CIBLE, urlInterneServiceStr);

        // Redirection vers le service
        if (serviceEnum != null) {
            // Reached only with a resolved service; the target URL stored above is followed later,
            // when the service's home page calls redirigeInterneService.
            LOGGER.info("Redirection vers la page d'accueil du service : " + serviceEnum.getNomService());
            resp.sendRedirect(PREFIXE_URL_COMMUNAUTE_PORTAIL + serviceEnum.getNomService()
                    + SUFFIXE_URL_INDEX_COMMUNAUTE_PORTAIL);
        }
    }

    /**
     * Construction de la reponse contenant la page d'erreur.
     * 
     * @param resp
     */
    public void ecritPageErreur(HttpServletResponse resp) {
        // Writes a fixed HTML page with relative stylesheet links; failures while writing are only
        // logged.
        try {
            resp.setContentType("text/html");
            PrintWriter out = resp.getWriter();
            out
                    .write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
            out.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
            out.write("<link rel=\"stylesheet\" href=\"css/ENTIDF_webapp.css\" />");
            out.write("<link rel=\"stylesheet\" href=\"css/ENTIDF_webapp_structure_sans_menu.css\" />");
            out.write("<title>Erreur</title></head><body>");
            out.write("<br><div class=\"messageerreur\">L' application a rencontr\ufffd un probl\ufffdme technique. ");
            out.write("<BR> ");
            out
                    .write("Dans le cas o\ufffd ce probl\ufffdme se reproduirait, veuillez contacter votre administrateur.");
            out.write("</div><br/>");
            out.write("</body></html>");
            out.flush();
        } catch (Exception e) {
            LOGGER.error("Erreur lors de l'\ufffdcriture de la page d'erreur");
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Generation de l'URL de redirection
     * 
     * @param serviceEnum
     *            le service
     * @param urlInterneCible
     *            l'url interne du service au sein de l'application
     * @return String l'url complete pour acceder a cette fonctionnalite de
     *         l'application
     */
    public static String genereURLRedirection(ServiceEnum serviceEnum, String urlInterneCible) {
        // Delegates with the numeric service id, so only getServiceId of the enum is used.
        return RedirectionServiceUtils.genereURLRedirection(serviceEnum.getServiceId(), urlInterneCible);
    }

    /**
     * Redirige en interne au sein de l'application vers une page specifique vers
     * un service
     * 
     * @param req
     *            : HttpServletRequest
     * @param resp
     *            : HttpServletResponse
     * @throws IOException
     */
    public static boolean redirigeInterneService(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        // Recuperation de l'url de redirection stockee dans la session
        String urlInterneServiceStr = (String) req.getSession().getAttribute(
                RedirectionServiceServlet.PARAMETRE_SESSION_URL_CIBLE);
        // Redirection si l'url est renseignee
        if (urlInterneServiceStr != null && !urlInterneServiceStr.equals("")
                && estUrlInterne(urlInterneServiceStr)
                && !ELIOT_NOTE_APP_URL.equals(urlInterneServiceStr)
                && !ELIOT_ABSENCES_APP_URL.equals(urlInterneServiceStr)) {
            // The stored value is cleared before redirecting, so each stored target is followed at
            // most once; empty values and the two application roots are not followed and stay in
            // the session.
            LOGGER.info("Redirection de la page d'accueil du service vers : " + urlInterneServiceStr);
            // suppression de cette valeur dans la session
            req.getSession().setAttribute(RedirectionServiceServlet.PARAMETRE_SESSION_URL_CIBLE, null);
            // Redirection
            resp.sendRedirect(urlInterneServiceStr);
            return true;
        } else {
            LOGGER.info("Aucune redirection de la page d'accueil du service demand\ufffde");
            return false;
        }
    }

    /**
     * Indique si l'url designe une page de l'application (url relative, sans
     * schema ni hote).
     */
    private static boolean estUrlInterne(String url) {
        // A leading // is a scheme-relative URL naming another host, so it is refused.
        if (url.startsWith("//")) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Backslashes and control characters anywhere, and whitespace in the first position,
            // are rejected.
            if (c == '\\' || Character.isISOControl(c) || (i == 0 && Character.isWhitespace(c))) {
                return false;
            }
        }
        int indexDeuxPoints = url.indexOf(':');
        if (indexDeuxPoints >= 0) {
            for (int i = 0; i < indexDeuxPoints; i++) {
                char c = url.charAt(i);
                if (c == '/' || c == '?' || c == '#') {
                    return true;
                }
            }
            return false;
        }
        // With no colon at all, a plain relative path such as page.do is accepted.
        return true;
    }

}
