/*
 * Struts action that only shows a page: execute does no work and always returns SUCCESS. The
 * result mapping for SUCCESS chooses what is rendered. The conversation annotation with
 * PRESERVE_ALL applies to this action.
 */
package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.validator.annotations.Validation;

import org.valnorex.socle.core.utils.log.Logger;
import org.valnorex.socle.core.web.actions.conversation.ConversationConst;
import org.valnorex.socle.core.web.actions.conversation.ConversationSupport;

@Validation
@ConversationSupport(ConversationConst.PRESERVE_ALL)
public class AffichageAccesNonAutoriseAction extends Action {
    
    private static final Logger LOGGER =
            Logger.getLogger(AffichageAccesNonAutoriseAction.class);


    /**
     * Returns SUCCESS without reading any input, so every call reaches the same result.
     */
    @Override
    public String execute() {
        return SUCCESS;
    }

}
