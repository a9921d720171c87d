/*
 * Holds string keys shared by the web layer; MaintenanceServlet reads
 * CHEMIN_FICHIERS_RELATIF_APPLI from the configuration with one of them. The private constructor
 * blocks instantiation.
 */
package org.valnorex.socle.core.web.utils;

public final class ConstantesCoreWeb
{
	public static final String NOM_API_GEST_FICHIER = "gest-fichier";
	public static final String CONVERSATION_IMAGE = "convImage";
	public static final String ENTITE_ID = "entiteId";
	public static final String PROPRIETAIRE_ENTITE_ID = "proprietaireEntiteId";
	public static final String CHEMIN_FICHIERS = "CHEMIN_FICHIERS";
	public static final String CHEMIN_FICHIERS_RELATIF_APPLI = "CHEMIN_FICHIERS_RELATIF_APPLI";
	
	private ConstantesCoreWeb()
	{
	}
}
