/*
 * Checks the error side of the web layer: the public error page, logging of calls to unknown
 * actions, two error tags whose output depends on their log level, the messages of the two action
 * exception types, AJAX error replies and a request started through the filter. Requests reuse the
 * Struts and Spring setup of the base case.
 */
package org.valnorex.socle.core.web.actions;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.valnorex.socle.core.web.actions.exception.ActionFonctionnelleException;
import org.valnorex.socle.core.web.actions.exception.ActionTechniqueException;
import org.valnorex.socle.core.web.taglibs.MessageError;
import org.valnorex.socle.core.web.taglibs.StacktraceError;
import org.valnorex.socle.core.web.utils.ExceptionUtils;
import org.valnorex.socle.core.web.utils.ExportUtils;

public class ErreurEtExceptionsTest extends SocleTestCase {

    public void testPageErreurEtActionInexistante() throws Exception {
        // With no user in the session the public error page still returns success.
        utilisateurId = null;
        assertEquals("success", proxy("/public.affichagePageErreur.action").execute());

        utilisateurId = "12";
        StringWriter log = new StringWriter();
        // Captures the DefaultAction log in a string so the unknown-action message can be checked.
        Logger.getLogger(DefaultAction.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        // The authentication is thread-local, so it is cleared in the finally block to keep it out
        // of later tests.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("12", null));
        try {
            assertEquals("success", proxy("/nimporte.action").execute());
        } finally {
            SecurityContextHolder.clearContext();
        }
        // The log line names both the user id and the unknown action; the log text is the failure
        // message.
        assertTrue(log.toString(), log.toString().contains("12 a appel\u00e9 l'action inexistante nimporte"));
    }

    private String balise(TagSupport balise, Level niveau) throws Exception {
        // The tag's own logger level is set first because its output depends on it: DEBUG shows
        // the details, INFO shows only the default message or nothing.
        Logger.getLogger(balise.getClass()).setLevel(niveau);
        MockPageContext page = new MockPageContext();
        balise.setPageContext(page);
        // doStartTag must return EVAL_BODY_INCLUDE, and the written text is read back from the
        // mock response.
        assertEquals(TagSupport.EVAL_BODY_INCLUDE, balise.doStartTag());
        return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
    }

    public void testBalises() throws Exception {
        MessageError message = new MessageError();
        message.setDefaultMessage("Erreur");
        message.setExceptionMessage("boum");
        assertTrue(balise(message, Level.DEBUG).contains("Message : boum"));
        assertEquals("Erreur. <BR>", balise(message, Level.INFO).trim());

        StacktraceError pile = new StacktraceError();
        pile.setDefaultMessage("Pile");
        pile.setExceptionStack("at A.b");
        assertTrue(balise(pile, Level.DEBUG).contains("at A.b<BR>"));
        assertEquals("", balise(pile, Level.INFO));
    }

    public void testExceptions() throws Exception {
        assertEquals("message", new ActionTechniqueException("message").getMessage());
        IOException cause = new IOException("disque");
        ActionTechniqueException technique = new ActionTechniqueException("message", cause);
        // With a cause the message becomes "message : cause class : cause message", and the cause
        // is kept as is.
        assertEquals("message : java.io.IOException : disque", technique.getMessage());
        assertSame(cause, technique.getCause());
        ActionFonctionnelleException fonctionnelle = new ActionFonctionnelleException("CODE", "regle");
        assertEquals("CODE", fonctionnelle.getCodeErreurStr());
        assertEquals("regle", fonctionnelle.getMessage());

        // The proxy is only built, not executed, so the mock request, response and action context
        // exist for ExceptionUtils.
        proxy("/public.affichagePageErreur.action");
        assertNull(ExceptionUtils.retourneErreurAjax());
        // Outside an AJAX call it returns null and sets status 500 on the current response.
        assertEquals(500, response.getStatus());
        // A fresh response so only the output of ecritReponseErreur is compared.
        response = new MockHttpServletResponse();
        ExportUtils.ecritReponseErreur(response, "erreur");
        assertEquals("<div class=\"messageerreur\">erreur</div>", response.getContentAsString());
    }

    public void testDemarrageParLeFiltre() throws Exception {
        EntFilterDispatcher filtre = new EntFilterDispatcher();
        filtre.init(new MockFilterConfig(servletContext));
        request.setRequestURI("/public.affichagePageErreur.action");
        filtre.doFilter(request, response, new MockFilterChain());
        // The filter forwards the public error page request to its JSP.
        assertEquals("/WEB-INF/jsp/erreur.jsp", response.getForwardedUrl());
        filtre.destroy();
    }
}
