/*
 * Enum of property keys whose label is built on each call rather than stored.
 */
package org.valnorex.socle.core.web.reference;

public enum GestionnaireFichierRef {

  CULTURE,
  DATE,
  ICONS_PATH,
  ICONS_DIRECTORY,
  ICONS_DEFAULT,
  UPLOAD_OVERWRITE,
  UPLOAD_SIZE,
  UPLOAD_IMAGESONLY,
  IMAGES,
  UNALLOWED_FILES,
  UNALLOWED_DIRS,
  DOC_ROOT,
  ROOT,
  PATH,
  NAME;

  private String prefix = "filemanager.";

  public String getLabel() {
    // The lowercased constant name follows the prefix, so UPLOAD_SIZE gives
    // "filemanager.upload_size".
    return prefix + name().toLowerCase();
  }
}
