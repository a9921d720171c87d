/*
 * Enum of eleven keys, each carrying a fixed English label returned by getLabel. For example,
 * NOM_FICHIER gives "Filename" and ANCIEN_CHEMIN gives "Old Path".
 */
package org.valnorex.socle.core.web.reference;

public enum GestionnaireFichierJSONRef {
  CHEMIN("Path"),
  ANCIEN_CHEMIN("Old Path"),
  NOUVEAU_CHEMIN("New Path"),
  NOM_FICHIER("Filename"),
  TYPE_FICHIER("File Type"),
  PREVISUALISATION("Preview"),
  PROPRIETES("Properties"),
  ERREUR("Error"),
  CODE("Code"),
  NOM("Name"),
  PARENT("Parent");

  private String label;

  private GestionnaireFichierJSONRef(String pLabelStr) {
    label = pLabelStr;
  }

  public String getLabel() {
    return label;
  }
}
