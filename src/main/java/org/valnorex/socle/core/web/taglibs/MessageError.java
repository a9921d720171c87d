/*
 * Custom JSP tag that prints an error message when its start tag is reached and then lets the
 * container include the tag body. The text depends on the tag's own SLF4J logger: at debug level,
 * with an exception message other than the empty string, the default message is followed by a
 * "Message :" line; otherwise only the default message ending in a period is printed. A non-null
 * style wraps either form in a div of that class.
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
public class MessageError extends TagSupport
{
  private String exceptionMessage;

  private String defaultMessage;

  private String style;

  Logger logger = LoggerFactory.getLogger(MessageError.class);

  public final void setExceptionMessage(String exceptionMessage)
  {
    this.exceptionMessage = exceptionMessage;
  }

  public final void setDefaultMessage(String defaultMessage)
  {
    this.defaultMessage = defaultMessage;
  }

  public final void setStyle(String style)
  {
    this.style = style;
  }

  @Override
  public int doStartTag()
  {
    try
    {
      JspWriter jspWriter = pageContext.getOut();
      if (this.style != null)
      {
        jspWriter.println("<div class='" + this.style + "'>");
      }
      if (logger.isDebugEnabled()
        && !"".equals(this.exceptionMessage))
      {
        jspWriter.println(this.defaultMessage + " <BR>");
        jspWriter.println("Message : " + this.exceptionMessage + "<BR>");
      }
      else
      {
        jspWriter.println(this.defaultMessage + ". <BR>");
      }
      if (this.style != null)
      {
        jspWriter.println("</div>");
      }
      return EVAL_BODY_INCLUDE;
    }
    catch (IOException e)
    {
      // If the writer throws, the body is skipped and the error is neither logged nor rethrown.
      return SKIP_BODY;
    }
  }
}
