/*
 * Health-check servlet: each GET or POST writes one line per enabled check, shaped
 * host;name;version;date;title;OK or ECHEC;. A request first binds the Spring root context and the
 * response writer, sets the porteur from the ENT_PORTEUR header and reads name, version and build
 * date from the packaged pom.properties. The checks then run in a fixed order, and autreTest lets
 * subclasses append lines. Host, name, version, date, configAppli and the check switches are
 * static, so every instance shares them.
 */
package org.valnorex.socle.core.web.utils;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.valnorex.socle.api.annuaire.business.TestBusiness;
import org.valnorex.socle.core.utils.EmailUtils;
import org.valnorex.socle.core.utils.PorteurContextHolder;
import org.valnorex.socle.core.utils.config.ConfigAppli;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class MaintenanceServlet extends HttpServlet
{

  /**
   * Refreshed from InetAddress on every request; it is the first field of each output line.
   */
  private static String nomMachineStr;

  /**
   * Static, so a value given to the constructor is shared by all instances; when null or empty,
   * the pom artifactId fills it.
   */
  private static String nomApplicationStr;

  private static String versionStr;

  /**
   * Build date as dd/MM/yyyy taken from the pom.properties comment line, or the empty string when
   * none parses.
   */
  private static String dateStr;

  private static final String SQL_MAP = "sqlMap";

  private static final String PROPRIETE_VERSION = "version";

  private static final String PROPRIETE_NOM = "artifactId";

  private static final long serialVersionUID = -5380677179109550397L;

  public MaintenanceServlet(String nomApplicationStr)
  {
    MaintenanceServlet.nomApplicationStr = nomApplicationStr;
  }

  public MaintenanceServlet()
  {

  }

  private WebApplicationContext webApplicationContext = null;

  /**
   * Set by testChargementConfig on every config check, or lazily by testConnexionSmtp while still
   * null; testServeurFichier and main read it.
   */
  public static ConfigAppli configAppli;

  /**
   * The writer of the current response, kept per request thread. It must be set by
   * initialisationContextEtSortie before ajouterTest is called.
   */
  private final ThreadLocal<PrintWriter> out = new ThreadLocal<PrintWriter>();

  /**
   * The check switches are static and shared by all instances; of them only testSqlMap starts
   * false.
   */
  private static boolean testSmtp = true;

  private static final String LABEL_OK = "OK";

  private static final String LABEL_KO = "ECHEC";

  private static boolean testAdministration = true;

  private static boolean testAnnuaire = true;

  private static boolean testConfig = true;

  private static boolean testServeur = true;

  private static boolean testSqlMap = false;

  /**
   * Must run before any check or ajouterTest: the checks look beans up in webApplicationContext,
   * and ajouterTest writes through the thread-local writer set here.
   */
  private void initialisationContextEtSortie(HttpServletResponse resp)
      throws Exception
  {
    webApplicationContext =
        WebApplicationContextUtils.getWebApplicationContext(getServletConfig()
            .getServletContext());

    resp.setContentType("text/html");
    out.set(resp.getWriter());
    nomMachineStr = InetAddress.getLocalHost().getHostName();
  }

  /**
   * Any exception, including a missing bean or a failed cast, yields false and so an ECHEC line.
   */
  private boolean testAnnuaire()
  {
    // TODO ajouter la dateTime de derniere synchro
    try
    {
      TestBusiness testBusiness =
          (TestBusiness) webApplicationContext.getBean("testAnnuaireBusiness");
      return testBusiness.testAnnuaire();
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean testAdministration()
  {
    try
    {

      org.valnorex.socle.api.admin.business.TestBusiness testBusiness =
          (org.valnorex.socle.api.admin.business.TestBusiness) webApplicationContext
              .getBean("testAdministrationBusiness");
      return testBusiness.testAdministration();

    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * The query result is never read: the check passes when getting a connection and running a query
   * on the PostgreSQL pg_tables catalog view throw nothing. try-with-resources closes the
   * statement and then the connection.
   */
  private boolean testSqlMap()
  {
    try
    {
      SqlMapClient sqlMapClient =
          (SqlMapClient) webApplicationContext.getBean(SQL_MAP);

      try (Connection connection = sqlMapClient.getDataSource().getConnection();
          Statement statement = connection.createStatement())
      {
        statement.executeQuery("select count(1) from pg_tables");

        return true;
      }
    }
    catch (Exception e)
    {
      return false;
    }

  }

  /**
   * Permet de valider le chemin de creation de la repository
   */
  private boolean testServeurFichier()
  {
    try
    {
      // The common root and the application's relative path are joined with no separator added;
      // main calls this method only when both properties are non-null.
      String cheminStr =
          configAppli.getProprieteStr(
              "CHEMIN_FICHIERS_COMMUN",
              "fmk-core-ent",
              null)
              + configAppli.getProprieteStr(ConstantesCoreWeb.CHEMIN_FICHIERS_RELATIF_APPLI);

      File fichier =
          new File(cheminStr
              + "/test.txt");
      // Writing a small file shows the directory exists and is writable; any failure returns
      // false.
      FileWriter writer = new FileWriter(fichier);
      writer.write("test");
      writer.close();

      // deleteOnExit stays as a fallback removal at JVM exit if the immediate delete does not
      // succeed.
      fichier.deleteOnExit();
      fichier.delete();

      return true;
    }
    catch (Exception e)
    {
      return false;
    }

  }

  private boolean testConnexionSmtp()
  {
    // A new EmailUtils is made on each call; configAppli is fetched from Spring only if no earlier
    // check has set it.
    EmailUtils email = new EmailUtils();
    if (configAppli == null)
    {
      configAppli =
          (ConfigAppli) webApplicationContext.getBean("configAppli");

    }
    email.setConfigAppli(configAppli);
    try
    {
      email.testConnexion();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean testChargementConfig()
  {
    try
    {
      // Fetched again on every call, replacing the shared configAppli that the file-server check
      // then uses.
      configAppli =
          (ConfigAppli) webApplicationContext.getBean("configAppli");
      // A config that is not loaded counts as a failure, the same as a missing bean.
      if (configAppli == null || !configAppli.isConfigCharge())
      {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Depth-first search that returns the first file whose name ends with pom.properties, following
   * listFiles order; returns null when the path does not exist or no such file is found.
   */
  private File parcoursDossierPom(File file)
  {
    if (file.exists())
    {
      if (file.isDirectory())
      {
        // Si c'est un dossier on parcourt les fils jusqu'a tomber sur un
        // fichier
        File[] listFils = file.listFiles();
        if (listFils.length > 0)
        {
          for (File fils : listFils)
          {
            File retourFile = parcoursDossierPom(fils);
            if (retourFile != null)
            {
              return retourFile;
            }
          }
        }
      }
      else
      {
        // OK on a trouve un fichier
        if (file.getName().endsWith("pom.properties"))
        {
          return file;
        }
      }

    }
    return null;
  }

  private void testRecupererPom()
  {
    try
    {
      String url = getServletContext().getRealPath("/META-INF/maven");
      File file = new File(url);

      // Il faut aller chercher le dossier qui contient le pom.properties
      File pomPropertiesFile = parcoursDossierPom(file);
      // Without a pom.properties file, name, version and date keep the values they had before.
      if (pomPropertiesFile != null)
      {
        Properties proprietePom = new Properties();
        FileInputStream fluxPom = new FileInputStream(pomPropertiesFile);
        proprietePom.load(fluxPom);
        fluxPom.close();

        // Recuperation de la version
        versionStr = proprietePom.getProperty(PROPRIETE_VERSION);

        if (nomApplicationStr == null || nomApplicationStr.length() <= 0)
        {
          // Recuperation du nom
          nomApplicationStr = proprietePom.getProperty(PROPRIETE_NOM);
        }

        // Recuperation de la date de compilation cote front
        dateStr = "";
        // The file is read a second time, line by line, because Properties.load skips comment
        // lines, and the build date sits in one of them.
        FileInputStream fstream = new FileInputStream(pomPropertiesFile);
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String strLine;
        while ((strLine = br.readLine()) != null)
        {
          // Each line containing # is tried: substring(1) drops the first character and the rest
          // is parsed with a US-locale pattern shaped like Date.toString output. The last such
          // line wins, and a line that fails to parse resets the date to empty.
          if (strLine.indexOf("#") >= 0)
          {
            DateFormat dateFormat =
                new SimpleDateFormat(
                    "EEE MMM dd HH:mm:ss z yyyy",
                    Locale.US);
            try
            {
              Date datePom = dateFormat.parse(strLine.substring(1));
              dateFormat = new SimpleDateFormat("dd/MM/yyyy");

              dateStr = dateFormat.format(datePom);
            }
            catch (Exception e)
            {
              dateStr = "";
            }
          }
        }
        in.close();
      }
    }
    catch (Exception e)
    {
      // Si on ne recupere pas d'information, ce n'est pas un probleme
    }
  }

  /**
   * Writes one semicolon-terminated line; name, version and date are left out entirely when null
   * or empty, so with none of them a line reads host;title;OK; and the columns shift.
   */
  protected void ajouterTest(String titreStr, boolean testBln) throws Exception
  {
    PrintWriter out = this.out.get();
    out.print(nomMachineStr);
    out.print(";");
    if (nomApplicationStr != null && nomApplicationStr.length() > 0)
    {
      out.print(nomApplicationStr);
      out.print(";");
    }
    if (versionStr != null && versionStr.length() > 0)
    {
      out.print(versionStr);
      out.print(";");
    }
    if (dateStr != null && dateStr.length() > 0)
    {
      out.print(dateStr);
      out.print(";");
    }
    out.print(titreStr);
    out.print(";");
    if (testBln)
    {
      out.print(LABEL_OK);
    }
    else
    {
      out.print(LABEL_KO);
    }
    out.println(";");
  }

  /**
   * The context and writer must be set before any check, and testChargementConfig must run before
   * the file-server check reads configAppli.
   */
  private void main(HttpServletRequest req, HttpServletResponse resp)
      throws Exception
  {
    initialisationContextEtSortie(resp);

    // On positionne le porteur a partir de l'en-tete de la requete.
    PorteurContextHolder.setPorteur(req.getHeader("ENT_PORTEUR"));
    
    testRecupererPom();

    if (testAnnuaire)
    {
      ajouterTest("Base annuaire", testAnnuaire());
    }
    if (testAdministration)
    {
      ajouterTest("Base administration", testAdministration());
    }
    if (testSmtp)
    {
      ajouterTest("Test de la connexion au serveur SMTP", testConnexionSmtp());
    }
    if (testConfig)
    {
      boolean configChargeeBln = testChargementConfig();
      ajouterTest("Chargement de la config", configChargeeBln);

      // The file-server check runs only when the config loaded, both path properties are non-null
      // and testServeur is on; otherwise no line is written for it.
      if (configChargeeBln
          && configAppli
              .getProprieteStr(
                  "CHEMIN_FICHIERS_COMMUN",
                  "fmk-core-ent",
                  null) != null
          && configAppli.getProprieteStr(ConstantesCoreWeb.CHEMIN_FICHIERS_RELATIF_APPLI) != null
          && testServeur)
      {
        ajouterTest("Serveur de fichier", testServeurFichier());
      }
    }

    // Also skipped without writing a line when no sqlMap bean is defined.
    if (testSqlMap && webApplicationContext.containsBean(SQL_MAP))
      ajouterTest("Test la base de la webApp", testSqlMap());

    autreTest();
  }

  /**
   * Hook run after the built-in checks; a subclass can call ajouterTest here to append lines to
   * the same response.
   */
  protected void autreTest() throws Exception
  {
    // Ne rien faire
  }

  /*
   * (non-Javadoc)
   * 
   * @seejavax.servlet.http.HttpServlet#doGet(javax.servlet.http.
   * HttpServletRequest , javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException,
      IOException
  {
    try
    {
      // An exception reaches the container, which answers with an error status.
      main(req, resp);
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @seejavax.servlet.http.HttpServlet#doPost(javax.servlet.http.
   * HttpServletRequest , javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException,
      IOException
  {
    try
    {
      main(req, resp);
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }
  }

  public void setTestAdministration(boolean testAdministration)
  {
    MaintenanceServlet.testAdministration = testAdministration;
  }

  public void setTestAnnuaire(boolean testAnnuaire)
  {
    MaintenanceServlet.testAnnuaire = testAnnuaire;
  }

  public void setTestConfig(boolean testConfig)
  {
    MaintenanceServlet.testConfig = testConfig;
  }

  public void setTestServeur(boolean testServeur)
  {
    MaintenanceServlet.testServeur = testServeur;
  }

  /**
   * Returns the context bound by the most recent request, or null before the first one.
   */
  public WebApplicationContext getWebApplicationContext()
  {
    return webApplicationContext;
  }

  public void setTestSqlMap(boolean testSqlMap)
  {
    MaintenanceServlet.testSqlMap = testSqlMap;
  }

}
