/*
 * Fallback action for unmapped requests. It logs an error built from a localised message, the
 * authenticated user's name and the requested action name, then always returns SUCCESS so the
 * default tile is displayed.
 */
package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.conversion.annotations.Conversion;

import java.util.ArrayList;

import org.valnorex.socle.core.utils.log.Logger;
import org.springframework.security.context.SecurityContextHolder;

/**
 * A appeler de cette manière du côté jsp en cas d'appel d'une action
 * inexistante :
 *
 * <action
 * name="/defaultAction<OBJET>*"
 * class="org.valnorex.socle.core.web.actions.DefaultAction">
 * <result name="success" type="tiles">/tiles/defaultTile.tiles</result>
 * </action>
 *
 */


@Conversion
public class DefaultAction extends ActionSupport {

    private static final Logger LOGGER =
            Logger.getLogger(DefaultAction.class);


    @Override
    public String execute() throws Exception {

        try {
            // The order is fixed: the user name at index 0 and the action name at index 1 become
            // the message arguments passed to getText.
            ArrayList<String> args = new ArrayList<String>();
            args.add(
                    0,
                    SecurityContextHolder.getContext()
                    .getAuthentication()
                    .getName()
            );

            args.add(1, ActionContext.getContext().getName());

            // An action name equal to "default", ignoring case, is reported with the
            // missing-method message; any other name is reported as a missing action.
            if (ActionContext.getContext().getName().equalsIgnoreCase("default")) {
                LOGGER.error(getText("defaultaction.errormessage.methodeinexistante", args));
            } else {
                LOGGER.error(getText("defaultaction.errormessage.actioninexistante", args));
            }
        } catch (Exception e2) {
            LOGGER.error(e2.getMessage(), e2);
        }
        return SUCCESS;
    }

}
