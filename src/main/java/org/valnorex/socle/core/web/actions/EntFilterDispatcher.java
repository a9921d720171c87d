/*
 * Struts filter dispatcher whose init only delegates to FilterDispatcher.init, so request
 * dispatching behaves exactly like the parent filter.
 */
package org.valnorex.socle.core.web.actions;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.struts2.dispatcher.FilterDispatcher;
import org.valnorex.socle.core.utils.log.Logger;

public class EntFilterDispatcher extends FilterDispatcher {

    private static final Logger LOGGER = Logger.getLogger(EntFilterDispatcher.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The parent init must run to build the dispatcher from the filter configuration.
        super.init(filterConfig);
    }

}
