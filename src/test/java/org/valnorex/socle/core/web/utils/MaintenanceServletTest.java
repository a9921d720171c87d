package org.valnorex.socle.core.web.utils;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.File;
import java.io.StringReader;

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

    private static final String SQL_MAP_CONFIG = "<!DOCTYPE sqlMapConfig PUBLIC \"-//ibatis.apache.org//DTD SQL Map Config 2.0//EN\""
            + " \"http://ibatis.apache.org/dtd/sql-map-config-2.dtd\"><sqlMapConfig><transactionManager type=\"JDBC\">"
            + "<dataSource type=\"SIMPLE\"><property name=\"JDBC.Driver\" value=\"org.postgresql.Driver\"/>"
            + "<property name=\"JDBC.ConnectionURL\" value=\"jdbc:postgresql://localhost:5432/socle\"/>"
            + "<property name=\"JDBC.Username\" value=\"socle\"/><property name=\"JDBC.Password\" value=\"socle\"/>"
            + "</dataSource></transactionManager><sqlMap url=\"file:%s\"/></sqlMapConfig>";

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
        racine.mkdirs();
    }

    @After
    public void arrete() {
        smtp.stop();
        contexte.close();
        new MaintenanceServlet().setTestSqlMap(false);
        racine.mkdirs();
    }

    private String appelle(WebApplicationContext webApplicationContext, String methode) throws Exception {
        MockServletContext servletContext = new MockServletContext();
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webApplicationContext);
        MaintenanceServlet servlet = new MaintenanceServlet("gest-fichier");
        servlet.init(new MockServletConfig(servletContext));
        MockHttpServletResponse reponse = new MockHttpServletResponse();
        servlet.service(new MockHttpServletRequest(methode, "/maintenance"), reponse);
        return reponse.getContentAsString().replaceAll("(?m)^[^;]*;gest-fichier;", "");
    }

    @Test
    public void testMaintenance() throws Exception {
        String attendu = "Base annuaire;OK;\nBase administration;OK;\nTest de la connexion au serveur SMTP;OK;\n"
                + "Chargement de la config;OK;\nServeur de fichier;OK;\n";
        assertEquals(attendu, appelle(contexte, "GET"));
        assertEquals(attendu, appelle(contexte, "POST"));
    }

    @Test
    public void testEchecs() throws Exception {
        smtp.stop();
        FileUtils.deleteDirectory(racine);
        StaticWebApplicationContext autre = new StaticWebApplicationContext();
        autre.getBeanFactory().registerSingleton("configAppli", contexte.getBean("configAppli"));
        TestBusiness annuaire = new TestBusiness();
        annuaire.setDataSource(new DriverManagerDataSource("jdbc:postgresql://localhost:1/socle", "socle", "socle"));
        autre.getBeanFactory().registerSingleton("testAnnuaireBusiness", annuaire);
        File sqlMap = File.createTempFile("sqlMap", ".xml");
        FileUtils.writeStringToFile(sqlMap, "<!DOCTYPE sqlMap PUBLIC \"-//ibatis.apache.org//DTD SQL Map 2.0//EN\""
                + " \"http://ibatis.apache.org/dtd/sql-map-2.dtd\"><sqlMap/>");
        autre.getBeanFactory().registerSingleton("sqlMap",
                SqlMapClientBuilder.buildSqlMapClient(new StringReader(String.format(SQL_MAP_CONFIG, sqlMap.getPath()))));
        autre.refresh();
        new MaintenanceServlet().setTestSqlMap(true);
        assertEquals("Base annuaire;ECHEC;\nBase administration;ECHEC;\nTest de la connexion au serveur SMTP;ECHEC;\n"
                + "Chargement de la config;OK;\nServeur de fichier;ECHEC;\nTest la base de la webApp;OK;\n",
                appelle(autre, "GET"));
    }
}
