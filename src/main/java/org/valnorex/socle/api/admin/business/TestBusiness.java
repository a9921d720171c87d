package org.valnorex.socle.api.admin.business;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test de disponibilite de la base d'administration
 */
public class TestBusiness {

    private JdbcTemplate jdbcTemplate;

    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * @return true si la base repond a une requete triviale
     */
    public boolean testAdministration() {
        return jdbcTemplate.queryForInt("select 1") == 1;
    }
}
