package org.valnorex.socle.core.web.utils;

/**
 * Classe contenant l'ensemble des constantes utilisees pour l'application
 */
public class Constantes {
    /**
     * nom du parametre "Delai en secondes au dela duquel l'application relit les fichiers de
     * parametrage Log4J"
     */
    public final static String PARAM_DELAI_RECHARGEMENT_LOG4J = "delaiRechargementLog4j";

    /**
     * Nom de parametre "Nom de la variable definie au niveau de l'environnement 
     * et contenant le chemin complet du fichier de Log4J situe en dehors de l' application"
     *  */
    public final static String PARAM_FICHIER_LOG4J_VAR_ENVIR = "fichierLog4jVarEnvir";
    
    /** nom de parametre "Nom du fichier de parametrage Log4J present dans l'application"*/
    public final static String PARAM_FICHIER_LOG4J_INTERNE = "fichierLog4jInterne";

    /** nom du paramere "Nom de la variable definie au niveau de l'environnement
     * et contenant le chemin complet du fichier de configuration situe en dehors
     * de l'application"*/
    public final static String PARAM_FICHIER_CONFIG_VAR_ENVIR = "fichierConfigVarEnvir";

    /** nom du parametre "Nom du fichier de configuration present dans l'application"*/
    public final static String PARAM_FICHIER_CONFIG_INTERNE = "fichierConfigInterne";
    
	// Parametres pour le support du portail
	/** Identifiant de l'etablissement du portail */
	public final static String PARAM_PORTAIL_ETABLISSEMENT_ID = "etablissementId";
	
	/** Page publique du portail (true or false) */
	public final static String PARAM_PORTAIL_PAGE_PUBLIQUE = "publiqueBln";
    
    /**
     * The value repeats the constant's name, so anything that matches the string keeps working as
     * long as the value is left unchanged, even if the field is renamed.
     */
    public final static String ERREUR_CREATEUR_SUPPRIMER_ALERTE = "ERREUR_CREATEUR_SUPPRIMER_ALERTE";
    

}
