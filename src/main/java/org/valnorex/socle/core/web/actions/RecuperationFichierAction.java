/*
 * Streams a stored file to the HTTP response. FichiersBusiness resolves cheminStr to a File, and
 * ExportUtils then writes it under its decoded name, either for opening directly or not depending
 * on ouvertureDirecteBln. Each failure type maps to its own outcome: an action error with INPUT,
 * an error text written into the response, or ERROR.
 */
package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.validator.annotations.Validation;

import java.io.File;
import java.io.IOException;

import org.apache.struts2.ServletActionContext;
import org.valnorex.socle.core.business.FichiersBusiness;
import org.valnorex.socle.core.business.exception.ServiceFonctionnelleException;
import org.valnorex.socle.core.business.exception.ServiceTechniqueException;
import org.valnorex.socle.core.utils.log.Logger;
import org.valnorex.socle.core.web.actions.conversation.ConversationConst;
import org.valnorex.socle.core.web.actions.conversation.ConversationSupport;
import org.valnorex.socle.core.web.utils.ExportUtils;

@Validation
@ConversationSupport(ConversationConst.PRESERVE_ALL)
public class RecuperationFichierAction extends Action {
    
    private static final Logger LOGGER =
            Logger.getLogger(RecuperationFichierAction.class);
    
    /**
     * Injected through its setter. It both locates the file and decodes its stored name into the
     * name shown to the user.
     */
    private FichiersBusiness fichiersBusiness;

    private String cheminStr = "";
    
    /**
     * Defaults to false and is passed unchanged to ExportUtils.ouvrirFichier.
     */
    private boolean ouvertureDirecteBln = false;
    
    @Override
    public String execute() {

        try {
            File fichier = fichiersBusiness.getFichier(cheminStr);
            
            ExportUtils.ouvrirFichier(fichier, 
                    fichiersBusiness.decodeNomFichier(fichier.getName()), 
                    ServletActionContext.getResponse(),
                    ouvertureDirecteBln
            );
            // Returning null tells Struts that no result should be rendered, because the response
            // body has already been written.
            return null;

        } catch (ServiceFonctionnelleException sfe) {
            // Functional errors are shown to the user as action errors and send them back to the
            // INPUT result.
            LOGGER.info(sfe.getMessage());
            addActionError(sfe.getMessage());
            return INPUT;
        } catch (IOException ioe) {
            LOGGER.error(ioe.getMessage(), ioe);

            // On an I/O failure, the localised ERREUR_CHARGEMENT_FICHIER text is written directly
            // into the response, and null again skips result rendering.
            ExportUtils.ecritReponseErreur(
                    ServletActionContext.getResponse(), 
                    getText("ERREUR_CHARGEMENT_FICHIER"));
            return null;

        } catch (ServiceTechniqueException ste) {
            // Technical service errors log only the message, without the stack trace, before
            // returning ERROR.
            LOGGER.error(ste.getMessage());
            return ERROR;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return ERROR;
        }
    }

    public String getCheminStr() {
        return cheminStr;
    }

    public void setCheminStr(String cheminStr) {
        this.cheminStr = cheminStr;
    }
    
    public void setFichiersBusiness(FichiersBusiness fichiersBusiness) {
        this.fichiersBusiness = fichiersBusiness;
    }

    public boolean isOuvertureDirecteBln()
    {
        return ouvertureDirecteBln;
    }

    public void setOuvertureDirecteBln(boolean ouvertureDirecteBln)
    {
        this.ouvertureDirecteBln = ouvertureDirecteBln;
    }


}
