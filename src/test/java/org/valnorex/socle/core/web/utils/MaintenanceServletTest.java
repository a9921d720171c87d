/*
 * Runs the maintenance servlet against a real Spring context, a local GreenMail SMTP server and
 * the file root, and compares its semicolon-separated report with the expected lines. Each call
 * builds a servlet, gives it the chosen Spring context through a mock servlet context, then
 * services one request whose output lit trims. Tests switch single checks to failure by stopping
 * SMTP, deleting the root, or supplying a context whose beans cannot reach their databases. The
 * SQL map test flag is shared by servlet instances, so arrete resets it after every test.
 */
package org.valnorex.socle.core.web.utils;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ibatis.common.jdbc.SimpleDataSource;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.File;
import java.io.StringReader;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.valnorex.socle.api.annuaire.business.TestBusiness;
import org.valnorex.socle.core.business.FichiersBusiness;
import org.valnorex.socle.core.utils.config.ConfigAppli;

public class MaintenanceServletTest {

    /**
     * iBatis SQL map config whose %s is filled with the path of a temporary map file; one active
     * connection and a checkout time of 1 make an unreturned connection show up as claimed
     * overdue.
     */
    private static final String SQL_MAP_CONFIG = "<!DOCTYPE sqlMapConfig PUBLIC \"-//ibatis.apache.org//DTD SQL Map Config 2.0//EN\""
            + " \"http://ibatis.apache.org/dtd/sql-map-config-2.dtd\"><sqlMapConfig><transactionManager type=\"JDBC\">"
            + "<dataSource type=\"SIMPLE\"><property name=\"JDBC.Driver\" value=\"org.postgresql.Driver\"/>"
            + "<property name=\"JDBC.ConnectionURL\" value=\"jdbc:postgresql://localhost:5432/socle\"/>"
            + "<property name=\"JDBC.Username\" value=\"socle\"/><property name=\"JDBC.Password\" value=\"socle\"/>"
            + "<property name=\"Pool.MaximumActiveConnections\" value=\"1\"/><property name=\"Pool.MaximumCheckoutTime\" value=\"1\"/>"
            + "</dataSource></transactionManager><sqlMap url=\"file:%s\"/></sqlMapConfig>";

    /**
     * The report when every check passes, once lit has removed the leading fields of each line.
     */
    private static final String ATTENDU = "Base annuaire;OK;\nBase administration;OK;\nTest de la connexion au serveur SMTP;OK;\n"
            + "Chargement de la config;OK;\nServeur de fichier;OK;\n";

    /**
     * The port comes from the application config, so the servlet's SMTP check reaches this server.
     */
    private final GreenMail smtp = new GreenMail(new ServerSetup(
            Integer.parseInt(new ConfigAppli().getProprieteStr("SMTP_PORT", "fmk-core-ent", null)), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    private XmlWebApplicationContext contexte;

    private File racine;

    @Before
    public void demarre() throws Exception {
        smtp.start();
        contexte = new XmlWebApplicationContext();
        contexte.setServletContext(new MockServletContext());
        contexte.setConfigLocation("classpath:applicationContext.xml");
        contexte.refresh();
        racine = ((FichiersBusiness) contexte.getBean("fichiersBusiness")).getRacine();
        // The file server check needs the root; testEchecs deletes it, so arrete creates it again.
        racine.mkdirs();
    }

    @After
    public void arrete() {
        smtp.stop();
        contexte.close();
        // The flag is set on a throwaway instance yet read by others, so resetting it here keeps
        // testEchecs from affecting later tests.
        new MaintenanceServlet().setTestSqlMap(false);
        racine.mkdirs();
    }

    private String appelle(WebApplicationContext webApplicationContext, String methode) throws Exception {
        return appelle(new MaintenanceServlet("gest-fichier"), webApplicationContext, methode);
    }

    private String appelle(MaintenanceServlet servlet, WebApplicationContext webApplicationContext, String methode)
            throws Exception {
        MockServletContext servletContext = new MockServletContext();
        // The servlet finds its Spring context through this servlet context attribute.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webApplicationContext);
        servlet.init(new MockServletConfig(servletContext));
        return lit(servlet, methode);
    }

    private static String lit(MaintenanceServlet servlet, String methode) throws Exception {
        MockHttpServletResponse reponse = new MockHttpServletResponse();
        servlet.service(new MockHttpServletRequest(methode, "/maintenance"), reponse);
        // Removes, on each line, a first field without semicolons followed by the gest-fichier
        // field: "x;gest-fichier;Base annuaire;OK;" becomes "Base annuaire;OK;".
        return reponse.getContentAsString().replaceAll("(?m)^[^;]*;gest-fichier;", "");
    }

    @Test
    public void testMaintenance() throws Exception {
        assertEquals(ATTENDU, appelle(contexte, "GET"));
        // Un echec du chargement de la config ne coupe pas ce controle pour les appels suivants.
        assertEquals("Base annuaire;ECHEC;\nBase administration;ECHEC;\nTest de la connexion au serveur SMTP;OK;\n"
                + "Chargement de la config;ECHEC;\n", appelle(new StaticWebApplicationContext(), "GET"));
        // With the full context back, every check passes again, and POST gives the same report as
        // GET.
        assertEquals(ATTENDU, appelle(contexte, "POST"));
    }

    @Test
    public void testRequetesSimultanees() throws Exception {
        final Thread principal = Thread.currentThread();
        final String[] seconde = new String[1];
        // autreTest is a hook run during a request; only on the main thread does this override
        // start a second request on another thread and wait for it before adding a line.
        MaintenanceServlet servlet = new MaintenanceServlet("gest-fichier") {
            @Override
            protected void autreTest() throws Exception {
                if (Thread.currentThread() == principal) {
                    // Une seconde requete passe entiere pendant que la premiere n'a pas fini.
                    FutureTask<String> requete = new FutureTask<String>(() -> lit(this, "GET"));
                    new Thread(requete).start();
                    seconde[0] = requete.get();
                    // The extra line goes into the first request's report only.
                    ajouterTest("Autre test", true);
                }
            }
        };
        assertEquals(ATTENDU + "Autre test;OK;\n", appelle(servlet, contexte, "GET"));
        // The second request, run in the middle of the first, gets the plain report with nothing
        // from the first mixed in.
        assertEquals(ATTENDU, seconde[0]);
    }

    @Test
    public void testEchecs() throws Exception {
        // Stopping SMTP and deleting the root make those two checks fail.
        smtp.stop();
        FileUtils.deleteDirectory(racine);
        StaticWebApplicationContext autre = new StaticWebApplicationContext();
        // Only configAppli is shared with the real context, so the config load passes while the
        // beans that are missing make the other database check fail.
        autre.getBeanFactory().registerSingleton("configAppli", contexte.getBean("configAppli"));
        TestBusiness annuaire = new TestBusiness();
        // The directory check gets a data source on port 1, which the test expects to be
        // unreachable.
        annuaire.setDataSource(new DriverManagerDataSource("jdbc:postgresql://localhost:1/socle", "socle", "socle"));
        autre.getBeanFactory().registerSingleton("testAnnuaireBusiness", annuaire);
        File sqlMap = File.createTempFile("sqlMap", ".xml");
        FileUtils.writeStringToFile(sqlMap, "<!DOCTYPE sqlMap PUBLIC \"-//ibatis.apache.org//DTD SQL Map 2.0//EN\""
                + " \"http://ibatis.apache.org/dtd/sql-map-2.dtd\"><sqlMap/>");
        SqlMapClient sqlMapClient =
                SqlMapClientBuilder.buildSqlMapClient(new StringReader(String.format(SQL_MAP_CONFIG, sqlMap.getPath())));
        autre.getBeanFactory().registerSingleton("sqlMap", sqlMapClient);
        autre.refresh();
        // Turns on the check of the webapp database, which adds the last report line.
        new MaintenanceServlet().setTestSqlMap(true);
        assertEquals("Base annuaire;ECHEC;\nBase administration;ECHEC;\nTest de la connexion au serveur SMTP;ECHEC;\n"
                + "Chargement de la config;OK;\nServeur de fichier;ECHEC;\nTest la base de la webApp;OK;\n",
                appelle(autre, "GET"));
        // La connexion du premier appel est rendue au pool : le second ne la reprend pas de force.
        appelle(autre, "GET");
        // A zero overdue count shows that the second call did not have to reclaim the first call's
        // single connection.
        assertEquals(0, ((SimpleDataSource) sqlMapClient.getDataSource()).getClaimedOverdueConnectionCount());
    }
}
