/*
 * Reads per-application access rights from the acces_service table through a JdbcTemplate built on
 * the injected DataSource, so setDataSource must run before either method. initialisation creates
 * the table from the acces_service.sql classpath script and logs any failure instead of
 * propagating it. isAutoriseAccesService counts the rows matching one request.
 */
package org.valnorex.socle.api.portail.business;

import java.io.InputStream;
import java.sql.Types;
import java.util.Scanner;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.valnorex.socle.core.utils.constantes.NomAppliEnum;
import org.valnorex.socle.core.utils.log.Logger;

/**
 * Droits d'acces aux services, lus dans la base d'administration (table acces_service)
 */
public class AccesGestionServicePortailBusiness {

    private static final Logger LOGGER = Logger.getLogger(AccesGestionServicePortailBusiness.class);

    private static final String SCHEMA = "acces_service.sql";

    /**
     * A row grants access when the application and porteur match and either its user type or its
     * user id matches. SQL never treats null as equal, so a row with a null type and id 12 opens
     * access only to user 12.
     */
    private static final String REQUETE_ACCES = "select count(*) from acces_service"
            + " where nom_appli = ? and code_porteur = ? and (type_utilisateur = ? or utilisateur_id = ?)";

    private JdbcTemplate jdbcTemplate;

    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * Cree la table des droits si elle est absente
     */
    public void initialisation() {
        InputStream in = getClass().getClassLoader().getResourceAsStream(SCHEMA);
        try (Scanner schema = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole script as one token, which is sent as
            // a single statement.
            jdbcTemplate.execute(schema.useDelimiter("\\A").next());
        } catch (Exception e) {
            LOGGER.error("Creation de la table des droits impossible", e);
        }
    }

    /**
     * Indique si l'application est ouverte, pour ce porteur, au type ou a l'identifiant de l'utilisateur
     */
    public boolean isAutoriseAccesService(NomAppliEnum nomAppliEnum, Long utilisateurId, String typeUtilisateurStr,
            String codePorteurStr) {
        // Explicit SQL types let a null type or id still be bound. Any count above zero means
        // access is authorised.
        return jdbcTemplate.queryForInt(REQUETE_ACCES,
                new Object[] {nomAppliEnum.getNomAppliStr(), codePorteurStr, typeUtilisateurStr, utilisateurId},
                new int[] {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BIGINT}) > 0;
    }
}
