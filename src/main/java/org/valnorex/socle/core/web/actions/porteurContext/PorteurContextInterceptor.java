package org.valnorex.socle.core.web.actions.porteurContext;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import org.valnorex.socle.core.utils.PorteurContextHolder;
import org.valnorex.socle.core.utils.log.Logger;
import org.valnorex.socle.core.web.actions.UtilisateurUtils;

/**
 * L'intercepteur positionnant le porteur de l'utilisateur connecté dans le contexte
 * <p/>
 * Services du socle
 */
public class PorteurContextInterceptor extends AbstractInterceptor {

  /**
   * Logger utilisé dans la classe
   */
  private static final Logger LOGGER = Logger.getLogger(PorteurContextInterceptor.class);

  private static final long serialVersionUID = -5947977607098751976L;

  /**
   * {@inheritDoc}
   */
  public String intercept(ActionInvocation actionInvocation) throws Exception {
    // The porteur is set before invoke, on every request, so the action and the code it calls read
    // the connected user's porteur from PorteurContextHolder.
    PorteurContextHolder.setPorteur(UtilisateurUtils.getCodePorteurConnecte());
    return actionInvocation.invoke();
  }
}
