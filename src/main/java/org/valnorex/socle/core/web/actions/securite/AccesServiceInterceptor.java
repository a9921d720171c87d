/*
 * Guards each action: action names starting with "public." go straight through, and any other name
 * needs the connected user's id, type and porteur code, read from the HTTP request. These are then
 * checked by the Spring bean "accesGestionServicePortailBusiness" against the application named by
 * the subclass. On refusal the action is not invoked and a fixed result code is returned instead.
 * Subclasses supply the application name through getNomAppliEnum().
 */
package org.valnorex.socle.core.web.actions.securite;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.StrutsStatics;
import org.valnorex.socle.api.portail.business.AccesGestionServicePortailBusiness;
import org.valnorex.socle.core.utils.constantes.NomAppliEnum;
import org.valnorex.socle.core.utils.log.Logger;
import org.valnorex.socle.core.utils.spring.ApplicationContextHolder;
import org.valnorex.socle.core.web.actions.UtilisateurUtils;

/**
 * L'intercepteur de contrôle de sécurité d'accès à l'application
 * <p/>
 * Services du socle
 */
public abstract class AccesServiceInterceptor extends AbstractInterceptor {
  //~ Static fields/initializers ===============================================

  private static final long serialVersionUID = -4765079974983536974L;

  /**
   * Logger utilisé dans la classe
   */
  private static final Logger LOGGER = Logger.getLogger(AccesServiceInterceptor.class);

  /**
   * Préfixe des actions publiques
   */
  private static final String PREFIXE_ACTION_PAGE_PUBLIQUE = "public.";

  //~ Methods ==================================================================

  protected abstract NomAppliEnum getNomAppliEnum();

  /**
   * The default ignores the invocation and returns the fixed name, so overriding it lets a
   * subclass choose the application from the action being called.
   */
  protected NomAppliEnum getNomAppliEnum(ActionInvocation paActionInvocation) {
    return getNomAppliEnum();
  }

  /**
   * Methode de l'intercepteur, vérifiant que l'utilisateur connecté a accès au service pour les actions non publiques
   * <p/>
   * {@inheritDoc}
   */
  public String intercept(ActionInvocation paActionInvocation) throws Exception {
    // Starts true so that public actions, which skip the check, are invoked.
    boolean lAccesService = true;
    // The prefix test is case-sensitive: "public.accueil" skips the check, while "Public.accueil"
    // or "accueil" does not.
    if (!paActionInvocation.getProxy().getActionName().startsWith(PREFIXE_ACTION_PAGE_PUBLIQUE)) {
      Long lUtilisateurId = UtilisateurUtils.getUtilisateurConnecteId(getRequest(paActionInvocation));
      String lUtilisateurType = UtilisateurUtils.getUtilisateurConnecteType(getRequest(paActionInvocation));
      String lCodePorteur = UtilisateurUtils.getCodePorteurConnecte(getRequest(paActionInvocation));

      // The bean is looked up from the Spring context on every non-public call.
      AccesGestionServicePortailBusiness lAccesGestionServicePortailBusiness =
        (AccesGestionServicePortailBusiness) ApplicationContextHolder.getContext().getBean("accesGestionServicePortailBusiness");

      // test d'accès au service
      lAccesService = lAccesGestionServicePortailBusiness.isAutoriseAccesService(getNomAppliEnum(paActionInvocation),
        lUtilisateurId, lUtilisateurType, lCodePorteur);
    }

    if (lAccesService) {
      return paActionInvocation.invoke();
    } else {
      // This result name replaces the action's own result, and the action is never run.
      return "accesnonautoriseexception";
    }
  }

  private HttpServletRequest getRequest(ActionInvocation paActionInvocation) {
    ActionContext lActionContext = paActionInvocation.getInvocationContext();

    // Struts stores the servlet request in the action context under HTTP_REQUEST.
    return (HttpServletRequest) lActionContext.get(StrutsStatics.HTTP_REQUEST);
  }
}
