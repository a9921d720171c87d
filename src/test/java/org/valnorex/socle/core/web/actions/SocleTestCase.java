package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.ActionProxy;

import java.io.File;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.StrutsSpringTestCase;
import org.springframework.jdbc.core.JdbcTemplate;
import org.valnorex.socle.core.business.FichiersBusiness;

/**
 * Actions executees par struts.xml et le contexte Spring, pour un utilisateur autorise par defaut
 * (12, AL, porteur des tests) ; la racine des fichiers des tests est videe a chaque test, et seuls les droits
 * du porteur des tests sont ajoutes puis retires.
 */
public abstract class SocleTestCase extends StrutsSpringTestCase {

    protected String utilisateurId = "12";

    protected String utilisateurType = "AL";

    /**
     * Code du porteur propre aux tests : ses droits seuls sont touches
     */
    protected static final String PORTEUR_TESTS = "TESTS";

    protected String porteur = PORTEUR_TESTS;

    protected File racine;

    protected JdbcTemplate administration;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        administration = new JdbcTemplate((DataSource) applicationContext.getBean("administrationDataSource"));
        administration.update("delete from acces_service where code_porteur = ?", PORTEUR_TESTS);
        administration.update("insert into acces_service values ('gest-fichier', ?, 'AL', null)", PORTEUR_TESTS);
        racine = ((FichiersBusiness) applicationContext.getBean("fichiersBusiness")).getRacine();
        FileUtils.deleteDirectory(racine);
        racine.mkdirs();
    }

    @Override
    protected void tearDown() throws Exception {
        administration.update("delete from acces_service where code_porteur = ?", PORTEUR_TESTS);
        super.tearDown();
    }

    /**
     * Nouvelle requete de l'utilisateur courant, avec ses parametres (nom, valeur, ...)
     */
    protected ActionProxy proxy(String uri, String... parametres) {
        initServletMockObjects();
        if (porteur != null) {
            request.addHeader("ENT_PORTEUR", porteur);
        }
        for (int i = 0; i < parametres.length; i += 2) {
            request.setParameter(parametres[i], parametres[i + 1]);
        }
        ActionProxy proxy = getActionProxy(uri);
        request.getSession().setAttribute("ENT_USERID", utilisateurId);
        request.getSession().setAttribute("ENT_USERTYPE", utilisateurType);
        return proxy;
    }

    protected File fichier(String chemin, String contenu) throws Exception {
        File fichier = new File(racine, chemin);
        FileUtils.writeStringToFile(fichier, contenu, "UTF-8");
        return fichier;
    }
}
