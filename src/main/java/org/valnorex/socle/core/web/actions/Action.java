/*
 * Base Struts action that adds two string properties, choixTraitementStr and provenanceStr, on top
 * of ActionSupport's text, error and result helpers.
 */
package org.valnorex.socle.core.web.actions;

import com.opensymphony.xwork2.ActionSupport;

public class Action extends ActionSupport {

    /**
     * Both fields start as empty strings rather than null, so the getters return "" until a setter
     * is called.
     */
    private String choixTraitementStr = "";
    private String provenanceStr = "";

    public String getChoixTraitementStr() {
        return choixTraitementStr;
    }

    public void setChoixTraitementStr(String choixTraitementStr) {
        this.choixTraitementStr = choixTraitementStr;
    }

    public String getProvenanceStr() {
        return provenanceStr;
    }

    public void setProvenanceStr(String provenanceStr) {
        this.provenanceStr = provenanceStr;
    }

}
