/*
 * Reads the connected user's identity from the HTTP session and request headers, extending the
 * core UtilisateurUtils. The no-argument methods take the current request from
 * ServletActionContext, so they work only inside a Struts request thread. The overloads that take
 * a request do the actual reading. The type code, read from the session, drives the administrator
 * checks, and getUtilisateurDtoConnecte combines the four values into one DTO.
 */
package org.valnorex.socle.core.web.actions;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.valnorex.socle.core.dto.UtilisateurDto;
import org.valnorex.socle.core.utils.log.Logger;

public class UtilisateurUtils extends org.valnorex.socle.core.utils.UtilisateurUtils {


    private static final Logger LOGGER = Logger.getLogger(UtilisateurUtils.class);

    
    /**
     * Compares the session type with "AL". A missing type yields false rather than an exception.
     */
    public static boolean isUtilisateurConnecteAdministrateurLocal()
        throws Exception {
        return "AL".equals(getUtilisateurConnecteType());
    }


    public static boolean isUtilisateurConnecteAdministrateurConsoleAdmin()
        throws Exception {
        return "SA".equals(getUtilisateurConnecteType());
    }


    public static boolean isUtilisateurConnecteCorrespondant()
        throws Exception {
        return "CD".equals(getUtilisateurConnecteType());
    }


    /**
     * True when the type is any of SA, AL or CD; each check reads the session type again.
     */
    public static boolean isUtilisateurConnecteAdministrateur()
        throws Exception {
        return isUtilisateurConnecteAdministrateurConsoleAdmin()
               || isUtilisateurConnecteAdministrateurLocal()
               || isUtilisateurConnecteCorrespondant();
    }


    public static Long getUtilisateurConnecteId()
        throws Exception {
        return getUtilisateurConnecteId(ServletActionContext.getRequest());
    }


    public static String getUtilisateurConnecteType()
        throws Exception {
        return getUtilisateurConnecteType(ServletActionContext.getRequest());
    }


    public static List<Long> getUtilisateurConnecteGroupesList()
        throws Exception {
        return getUtilisateurConnecteGroupesList(ServletActionContext.getRequest());
    }


    public static String getCodePorteurConnecte()
        throws Exception {
        return getCodePorteurConnecte(ServletActionContext.getRequest());
    }


    /**
     * Retourne l'identifiant de l'utilisateur connecte
     */
    public static Long getUtilisateurConnecteId(HttpServletRequest request)
        throws Exception {
        // request.getSession() creates a session when none exists; the id is stored there as a
        // String under ENT_USERID.
        String idStr = (String) request.getSession().getAttribute("ENT_USERID");
        LOGGER.debug("Id utilisateur en session: " + idStr);
        // Null or empty gives null. A non-numeric value makes Long.parseLong throw
        // NumberFormatException, which reaches the caller.
        if (idStr != null && !idStr.equals("")) {
            return Long.parseLong(idStr);
        }
        return null;
    }


    /**
     * Retourne le type de l'utilisateur connecte a l'application, par exemple :
     * <ul> <li>AL : Administrateur local</li> <li>SA :
     * Super administrateur</li> <li>CD : Correspondant</li> </ul>
     */
    public static String getUtilisateurConnecteType(HttpServletRequest request)
        throws Exception {
        String typeStr = (String) request.getSession().getAttribute("ENT_USERTYPE");
        LOGGER.debug("Type utilisateur en session: " + typeStr);
        return typeStr;
    }


    /**
     * Retourne la liste des groupes de l'utilisateur connecte
     */
    public static List<Long> getUtilisateurConnecteGroupesList(HttpServletRequest request)
        throws Exception {
        // The attribute is cast to List<Long> without checking its element type; a null list is
        // returned as null.
        List<Long> groupesIdList =
                (List<Long>) request.getSession().getAttribute("ENT_USERGROUPES");
        LOGGER.debug("Groupes utilisateur en session: ");
        if (groupesIdList != null) {
            for (Long groupeId : groupesIdList) {
                LOGGER.debug("Groupe: " + groupeId);
            }
        }
        return groupesIdList;
    }


    /**
     * Retourne le code porteur transmis dans l'en-tete ENT_PORTEUR de la requete
     */
    public static String getCodePorteurConnecte(HttpServletRequest request)
        throws Exception {
        // Unlike the other values, the porteur code comes from the ENT_PORTEUR request header and
        // not from the session.
        String codePorteurStr = request.getHeader("ENT_PORTEUR");
        LOGGER.debug("Porteur dans la request: " + codePorteurStr);
        return codePorteurStr;
    }


    /**
     * Retourne les informations de l'utilisateur connecte dans un Dto
     */
    public static UtilisateurDto getUtilisateurDtoConnecte()
        throws Exception {
        // Each setter call reads the current request again; the id, type, groups and code may each
        // be null when the source value is absent.
        UtilisateurDto utilisateurDto = new UtilisateurDto();
        utilisateurDto.setId(getUtilisateurConnecteId());
        utilisateurDto.setTypeStr(getUtilisateurConnecteType());
        utilisateurDto.setGroupeIdList(getUtilisateurConnecteGroupesList());
        utilisateurDto.setCodePorteurStr(getCodePorteurConnecte());
        return utilisateurDto;
    }

}
