/*
 * Serves a file manager through JSON. Struts fills path, mode and the upload fields through the
 * setters. affichageInitAction first initialises the injected GestionnaireFichierUtils with the
 * context path and the referer header. It then dispatches on mode to getInfo, getFolder, delete or
 * add, and falls back to the helper's error JSON when no answer is produced. The serialized answer
 * is kept in reponseJSON for the result to render through getReponseJSON. The folder and upload
 * branches read the entity ids from the image conversation. previsualisationInitAction follows the
 * same flow but handles only the GETINFO mode.
 */
package org.valnorex.socle.core.web.actions;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.valnorex.socle.core.utils.config.ConfigAppli;
import org.valnorex.socle.core.utils.log.Logger;
import org.valnorex.socle.core.web.actions.conversation.ConversationManager;
import org.valnorex.socle.core.web.actions.conversation.ConversationSupport;
import org.valnorex.socle.core.web.reference.GestionnaireFichierJSONRef;
import org.valnorex.socle.core.web.reference.GestionnaireFichierModeRef;
import org.valnorex.socle.core.web.reference.GestionnaireFichierRef;
import org.valnorex.socle.core.web.utils.ConstantesCoreWeb;
import org.valnorex.socle.core.web.utils.GestionnaireFichierUtils;

@ConversationSupport(ConstantesCoreWeb.CONVERSATION_IMAGE)
public class AffichageGestionnaireFichierAction extends Action {

    private static final long serialVersionUID = 3150835271035483802L;

    private static final Logger LOGGER =
            Logger.getLogger(AffichageGestionnaireFichierAction.class);

    /**
     * mode selects the operation. When mode is null or empty, no file operation runs and the page
     * result is returned instead of a JSON answer.
     */
    private String path;
    private String mode;
    private String showThumbs;
    
    /**
     * These three names follow the Struts upload convention, in which the file field name is
     * suffixed with ContentType and FileName; only the ADD branch reads newfile and
     * newfileFileName.
     */
    private File newfile;
    private String newfileContentType;
    private String newfileFileName;
    
    private ConfigAppli configAppli;

    /**
     * Holds the JSON text of the last answer; it stays "" when no JSON object was obtained.
     */
    private String reponseJSON = "";

    /**
     * Injected through its setter. It must be set before either action method runs, because both
     * call initialisation on it first.
     */
    private GestionnaireFichierUtils gestionnaireFichier;

    public String affichageInitAction() {
    	LOGGER.debug("Entree dans la m\ufffdthode");

        JSONObject responseData = null;
        HttpServletRequest requete = ServletActionContext.getRequest();

        // Initialisation
        gestionnaireFichier.initialisation(requete.getContextPath(), requete
                .getHeader("referer"));
        
        // Without a mode, responseData stays null, the error JSON is fetched below, and the method
        // returns SUCCESS.
        if (StringUtils.isNotEmpty(mode)) {

        	// An empty path is replaced by the shared files root followed by the application's
        	// relative folder, both read from configuration.
        	if(path == null || "".equals(path)){
        		// Si le path est vide on utilise le chemin commun des fichiers suivi du chemin relatif de l'application
        		path = configAppli.getProprieteStr("CHEMIN_FICHIERS_COMMUN", "fmk-core-ent", null)+configAppli.getProprieteStr(ConstantesCoreWeb.CHEMIN_FICHIERS_RELATIF_APPLI);
        	}
        	
            if (GestionnaireFichierModeRef.GETINFO.getLabel().equals(mode)) {
                // setGetVar returns false when it does not accept the path; responseData then
                // stays null and the error JSON is used instead.
                if (gestionnaireFichier.setGetVar(
                        GestionnaireFichierRef.PATH.getLabel(), path)) {

                    responseData = gestionnaireFichier.getInfo();
                }
            } else if (GestionnaireFichierModeRef.GETFOLDER.getLabel().equals(
                    mode)) {
            	// Both ids are taken from the image conversation and may be null if they were
            	// never stored there.
            	Long proprietaireSiteIdLg = (Long) ConversationManager.get(ConstantesCoreWeb.CONVERSATION_IMAGE,
                        ConstantesCoreWeb.PROPRIETAIRE_ENTITE_ID);
                
            	Long siteIdLg = (Long) ConversationManager.get(ConstantesCoreWeb.CONVERSATION_IMAGE,
                        ConstantesCoreWeb.ENTITE_ID);
            	
            	// The site folder is appended only when both ids are known and the path contains
            	// neither id as text. For example, "/img" with site 42 and owner 7 becomes
            	// "/img/42/". The test is a plain substring match, so a path that already contains
            	// "142" counts as containing 42 and is left unchanged.
            	if(proprietaireSiteIdLg != null && siteIdLg != null){
            		if(!path.contains(proprietaireSiteIdLg.toString()) && !path.contains(siteIdLg.toString())){
                		// Adds a separator only when the path does not already end with one, so no
                		// double slash is produced.
                		if(!path.endsWith("/") && !path.endsWith("\\")){
                			path = path + "/";
                		}
                		path = path + siteIdLg + "/";
                	}
                }
            	
                if (gestionnaireFichier.setGetVar(
                        GestionnaireFichierRef.PATH.getLabel(), path)) {
                    // siteIdLg is passed even when it is null, in which case the path was not
                    // extended above.
                    responseData = gestionnaireFichier.getFolder(siteIdLg);
                }
            } else if (GestionnaireFichierModeRef.DELETE.getLabel().equals(mode)) {
                if (gestionnaireFichier.setGetVar(
                        GestionnaireFichierRef.PATH.getLabel(), path)) {

                    responseData = gestionnaireFichier.delete();
                }
            } else if (GestionnaireFichierModeRef.ADD.getLabel().equals(mode)) {
            	// ADD does not set the path variable; it passes the site id, the uploaded
            	// temporary file and the client file name straight to add.
            	Long siteIdLg = (Long) ConversationManager.get(ConstantesCoreWeb.CONVERSATION_IMAGE,
                        ConstantesCoreWeb.ENTITE_ID);
            	
                    responseData = gestionnaireFichier.add(siteIdLg, newfile, newfileFileName);
            }
        }
        
        // Any branch that produced nothing, including an unknown mode, falls back to the helper's
        // error object.
        if (responseData == null) {
            responseData = gestionnaireFichier.getError();
            try {
				// When the error code is ERREUR_CHARGEMENT_FICHIER, the error message is replaced
				// with the localised ERREUR_CHARGEMENT_FICHIER_JS text. A missing code key makes
				// getString throw, and the exception is ignored so the error object is kept
				// unchanged.
				if("ERREUR_CHARGEMENT_FICHIER".equals(responseData.getString(GestionnaireFichierJSONRef.CODE.getLabel()))){
					responseData.put(GestionnaireFichierJSONRef.ERREUR.getLabel(), this.getText("ERREUR_CHARGEMENT_FICHIER_JS"));
				}
			} catch (JSONException e) {
			}
        }
        
        // Guards against getError itself returning null, which leaves reponseJSON as "".
        reponseJSON = responseData != null ? responseData.toString() : "";

        // There are three result names: the GETINFO label for info requests, "ajax" for every
        // other non-empty mode, and SUCCESS when no mode was given.
        if (GestionnaireFichierModeRef.GETINFO.getLabel().equals(mode)) {
            return GestionnaireFichierModeRef.GETINFO.getLabel();
        }
        return StringUtils.isNotEmpty(mode) ? "ajax" : SUCCESS;
    }
    
    /**
     * Preview variant that answers only the GETINFO mode, using path exactly as given with no
     * default. Any other mode yields the error JSON.
     */
    public String previsualisationInitAction() {
    	LOGGER.debug("Entree dans la m\ufffdthode");

        JSONObject responseData = null;
        HttpServletRequest requete = ServletActionContext.getRequest();

        // Initialisation
        gestionnaireFichier.initialisation(requete.getContextPath(), requete
                .getHeader("referer"));
        
        if (StringUtils.isNotEmpty(mode)) {

            if (GestionnaireFichierModeRef.GETINFO.getLabel().equals(mode)) {
                if (gestionnaireFichier.setGetVar(
                        GestionnaireFichierRef.PATH.getLabel(), path)) {

                    responseData = gestionnaireFichier.getInfo();
                }
            }
        }
        if (responseData == null) {
            responseData = gestionnaireFichier.getError();
        }

        reponseJSON = responseData != null ? responseData.toString() : "";
        // Always returns the "ajax" result, even when only the error JSON is available.
        return "ajax";
    }

    public String getReponseJSON() {
        return reponseJSON;
    }

    public void setReponseJSON(String reponseJSON) {
        this.reponseJSON = reponseJSON;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setShowThumbs(String showThumbs) {
        this.showThumbs = showThumbs;
    }

    public String getPath() {
        return path;
    }

    public String getShowThumbs() {
        return showThumbs;
    }

    public String getMode() {
        return mode;
    }

    public void setGestionnaireFichier(
            GestionnaireFichierUtils gestionnaireFichier) {
        this.gestionnaireFichier = gestionnaireFichier;
    }

	public File getNewfile() {
		return newfile;
	}

	public void setNewfile(File newfile) {
		this.newfile = newfile;
	}

	public String getNewfileContentType() {
		return newfileContentType;
	}

	public void setNewfileContentType(String newfileContentType) {
		this.newfileContentType = newfileContentType;
	}

	public String getNewfileFileName() {
		return newfileFileName;
	}

	public void setNewfileFileName(String newfileFileName) {
		this.newfileFileName = newfileFileName;
	}

	public void setConfigAppli(ConfigAppli configAppli) {
		this.configAppli = configAppli;
	}

}
