package org.valnorex.socle.api.annuaire.business;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test de disponibilite de la base annuaire
 */
public class TestBusiness {

    private JdbcTemplate jdbcTemplate;

    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * @return true si la base repond a une requete triviale
     */
    public boolean testAnnuaire() {
        return jdbcTemplate.queryForInt("select 1") == 1;
    }
}
