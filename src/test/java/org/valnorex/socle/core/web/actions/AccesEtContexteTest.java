/*
 * Struts action tests for the file manager. They check access control against the acces_service
 * table, how the connected user is built from the session, and which session conversations are
 * kept across an action call. Fixture fields such as porteur, utilisateurType, utilisateurId,
 * administration and request come from SocleTestCase, and each scenario changes them before
 * calling proxy. The conversation tests run ConversationInterceptor either through a real action
 * or against a hand-built dynamic proxy.
 */
package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.ActionSupport;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.apache.struts2.StrutsStatics;
import org.valnorex.socle.core.dto.UtilisateurDto;
import org.valnorex.socle.core.utils.PorteurContextHolder;
import org.valnorex.socle.core.web.actions.conversation.ConversationInterceptor;
import org.valnorex.socle.core.web.actions.conversation.ConversationSupport;
import org.valnorex.socle.core.web.actions.conversation.ConversationsHandler;

public class AccesEtContexteTest extends SocleTestCase {

    private static final String URI = "/affichageGestionnaireFichier.action";

    /**
     * Runs the getfolder mode. For the file manager action, it also checks that a non-empty JSON
     * response appears exactly when the result is "ajax", so a refused call must produce no
     * response.
     */
    private String execute(String uri) throws Exception {
        ActionProxy proxy = proxy(uri, "mode", "getfolder");
        String resultat = proxy.execute();
        if (proxy.getAction() instanceof AffichageGestionnaireFichierAction) {
            assertEquals("ajax".equals(resultat),
                    ((AffichageGestionnaireFichierAction) proxy.getAction()).getReponseJSON().length() > 0);
        }
        return resultat;
    }

    /**
     * Starting from the default fixture user, access is expected and the porteur is published on
     * the thread for the rest of the request.
     */
    public void testControleAcces() throws Exception {
        assertEquals("ajax", execute(URI));
        assertEquals(PORTEUR_TESTS, PorteurContextHolder.getPorteur());

        // A different porteur matches no right, so access is refused.
        porteur = PORTEUR_TESTS + "-AUTRE";
        assertEquals("accesnonautoriseexception", execute(URI));
        porteur = PORTEUR_TESTS;
        // Type ELEVE is refused until the insert below adds a row with a null type and user id 12,
        // which grants access through the id branch of the query.
        utilisateurType = "ELEVE";
        assertEquals("accesnonautoriseexception", execute(URI));
        administration.update("insert into acces_service values ('gest-fichier', ?, null, 12)", PORTEUR_TESTS);
        assertEquals("ajax", execute(URI));
        // With both id and type null, no comparison in the query can match, so even the row just
        // inserted doesn't open access. The public page still succeeds.
        utilisateurId = null;
        utilisateurType = null;
        assertEquals("accesnonautoriseexception", execute(URI));
        assertEquals("success", execute("/public.affichageAccesNonAutorise.action"));
    }

    /**
     * The session groups are set after proxy prepares the request, so the user built next must
     * pick up these groups along with the fixture id 12, type AL and porteur.
     */
    public void testUtilisateurConnecte() throws Exception {
        proxy(URI);
        request.getSession().setAttribute("ENT_USERGROUPES", Arrays.asList(4L, 5L));
        UtilisateurDto utilisateur = UtilisateurUtils.getUtilisateurDtoConnecte();
        assertEquals(Long.valueOf(12), utilisateur.getId());
        assertEquals("AL", utilisateur.getTypeStr());
        assertEquals(Arrays.asList(4L, 5L), utilisateur.getGroupeIdList());
        assertEquals(PORTEUR_TESTS, utilisateur.getCodePorteurStr());
        assertTrue(UtilisateurUtils.isUtilisateurConnecteAdministrateur());
    }

    /**
     * After the file manager action, the convImage conversation is expected to keep its key and
     * the autre conversation to lose its own.
     */
    public void testConversationsParLaPile() throws Exception {
        ActionProxy proxy = proxy(URI, "mode", "getfolder");
        HttpSession session = stockeConversations();
        proxy.execute();
        assertEquals(7L, session.getAttribute("convImage_entiteId"));
        assertNull(session.getAttribute("autre_x"));

        // The public action is expected to keep the autre conversation's attribute.
        proxy = proxy("/public.affichageAccesNonAutorise.action");
        session = stockeConversations();
        proxy.execute();
        assertEquals("x", session.getAttribute("autre_x"));
    }

    /**
     * Registers two conversations with one key each and gives both keys a value, so a later check
     * shows which keys survived.
     */
    private HttpSession stockeConversations() {
        HttpSession session = request.getSession();
        ConversationsHandler handler = new ConversationsHandler();
        handler.addKeyToConversation("convImage", "convImage_entiteId");
        handler.addKeyToConversation("autre", "autre_x");
        session.setAttribute(ConversationsHandler.CONVERSATION_KEY, handler);
        session.setAttribute("convImage_entiteId", 7L);
        session.setAttribute("autre_x", "x");
        return session;
    }

    /**
     * Mere annotates only its method, while Fille annotates its class and overrides the method
     * without an annotation.
     */
    public static class Mere extends ActionSupport {
        @ConversationSupport("mere")
        public String methode() {
            return SUCCESS;
        }
    }

    @ConversationSupport("classe")
    public static class Fille extends Mere {
        @Override
        public String methode() {
            return SUCCESS;
        }
    }

    /**
     * Each action gets three conversations, classe, mere and autre, all holding "v". The
     * interceptor is then run on the action's methode, and the surviving values are read back.
     */
    public void testConversationsDesAnnotations() throws Exception {
        HttpSession session = request.getSession();
        for (Object action : new Object[] {new Fille(), new Mere(), new ActionSupport()}) {
            ConversationsHandler handler = new ConversationsHandler();
            for (String conversation : new String[] {"classe", "mere", "autre"}) {
                handler.addKeyToConversation(conversation, conversation + "_v");
                session.setAttribute(conversation + "_v", "v");
            }
            session.setAttribute(ConversationsHandler.CONVERSATION_KEY, handler);
            new ConversationInterceptor().intercept(invocation(action));
            // A removed key reads as null, which string concatenation turns into "null".
            String conserve = "" + session.getAttribute("classe_v") + session.getAttribute("mere_v")
                    + session.getAttribute("autre_v");
            // Fille keeps classe through its class annotation and mere through the overridden
            // method's annotation, giving "vvnull". Mere keeps only mere, and a plain
            // ActionSupport keeps none.
            assertEquals(action instanceof Fille ? "vvnull" : action instanceof Mere ? "nullvnull" : "nullnullnull", conserve);
        }
    }

    private ActionInvocation invocation(final Object action) {
        final HashMap<String, Object> contexte = new HashMap<String, Object>();
        contexte.put(StrutsStatics.HTTP_REQUEST, request);
        return (ActionInvocation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ActionInvocation.class, ActionProxy.class}, (instance, methode, arguments) -> {
                    switch (methode.getName()) {
                        case "getAction": return action;
                        case "getProxy": return instance;
                        case "getMethod": return "methode";
                        case "getInvocationContext": return new ActionContext(contexte);
                        default: return "success";
                    }
                });
    }
}
