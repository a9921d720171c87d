package org.valnorex.socle.core.utils;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

import org.valnorex.socle.core.utils.config.ConfigAppli;

/**
 * Utilitaires d'envoi de courriel, sur le serveur SMTP de la configuration du socle
 */
public class EmailUtils {

    private ConfigAppli configAppli;

    public void setConfigAppli(ConfigAppli configAppli) {
        this.configAppli = configAppli;
    }

    /**
     * Ouvre puis ferme une connexion au serveur SMTP
     *
     * @throws MessagingException si la connexion echoue
     */
    public void testConnexion() throws MessagingException {
        Properties proprietes = new Properties();
        proprietes.put("mail.smtp.host", configAppli.getProprieteStr("SMTP_HOTE", "fmk-core-ent", "localhost"));
        proprietes.put("mail.smtp.port", configAppli.getProprieteStr("SMTP_PORT", "fmk-core-ent", "25"));
        Transport transport = Session.getInstance(proprietes).getTransport("smtp");
        transport.connect();
        transport.close();
    }
}
