/*
 * Serializable bean carrying the connected user's id, type string, group id list and porteur code
 * through plain getters and setters, with no validation. The group list is stored and returned as
 * the same reference, so a caller's later changes to it show through.
 */
package org.valnorex.socle.core.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Utilisateur connecte : identifiant, type, groupes et porteur
 */
public class UtilisateurDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String typeStr;

    private List<Long> groupeIdList;

    private String codePorteurStr;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public List<Long> getGroupeIdList() {
        return groupeIdList;
    }

    public void setGroupeIdList(List<Long> groupeIdList) {
        this.groupeIdList = groupeIdList;
    }

    public String getCodePorteurStr() {
        return codePorteurStr;
    }

    public void setCodePorteurStr(String codePorteurStr) {
        this.codePorteurStr = codePorteurStr;
    }
}
