/*
 * Custom JSP tag that prints a stack trace text only when its own SLF4J logger is at debug level;
 * at any other level it writes nothing. The debug output is a horizontal rule, then the default
 * message with a colon and then the stack text, wrapped in a div of the given class when style is
 * set. The tag body is included in both cases.
 */
package org.valnorex.socle.core.web.taglibs;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Library taglib de generation d'un message d'erreur, qui soit different
 * a l'affichage en mode debug et en mode production.
 */
public class StacktraceError extends TagSupport {

    private String exceptionStack;

    private String defaultMessage;

    private String style;

    Logger logger = LoggerFactory.getLogger(StacktraceError.class);

    public final void setExceptionStack(String exceptionStack) {
        this.exceptionStack = exceptionStack;
    }

    public final void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public final void setStyle(String style) {
        this.style = style;
    }

    @Override
    public int doStartTag() {
        try {
            JspWriter jspWriter = pageContext.getOut();

            if (logger.isDebugEnabled()) {
                jspWriter.println("<HR/>");
                if (this.style != null) {
                    jspWriter.println("<div class='" + this.style + "'>");
                }
                jspWriter.println(this.defaultMessage + " : <BR>");
                jspWriter.println(this.exceptionStack + "<BR>");
                if (this.style != null) {
                    jspWriter.println("</div>");
                }
            }
            return EVAL_BODY_INCLUDE;
        } catch (IOException e) {
            // Reached only when writing fails; the body is then skipped.
            return SKIP_BODY;
        }
    }
}
