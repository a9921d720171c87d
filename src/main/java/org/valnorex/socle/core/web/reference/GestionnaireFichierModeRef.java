/*
 * Enum of nine modes, each carrying a lowercase label set at construction and returned by
 * getLabel. For example, ADDFOLDER gives "addfolder".
 */
package org.valnorex.socle.core.web.reference;

public enum GestionnaireFichierModeRef {

  ADD("add"),
  ADDFOLDER("addfolder"),
  DELETE("delete"),
  DOWNLOAD("download"),
  GETFOLDER("getfolder"),
  GETINFO("getinfo"),
  PREVIEW("preview"),
  RENAME("rename"),
  UPLOAD("upload");

  private String label;

  private GestionnaireFichierModeRef(String pLabelStr) {
    label = pLabelStr;
  }

  public String getLabel() {
    return label;
  }

}
