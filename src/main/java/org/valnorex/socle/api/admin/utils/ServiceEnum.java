/*
 * Maps the numeric service ids carried by redirection links to service names. getServiceEnumParId
 * scans values() and compares ids with equals, so a null or unknown id matches no constant and
 * ends in IllegalArgumentException instead of a null result.
 */
package org.valnorex.socle.api.admin.utils;

/**
 * Services vers lesquels la servlet de redirection peut renvoyer
 */
public enum ServiceEnum {
    NOTES(1L, "notes"),
    ABSENCES(2L, "absences"),
    GESTIONNAIRE_FICHIER(3L, "gest-fichier");

    private Long serviceId;

    private String nomService;

    private ServiceEnum(Long serviceId, String nomService) {
        this.serviceId = serviceId;
        this.nomService = nomService;
    }

    /**
     * @throws IllegalArgumentException si aucun service n'a cet identifiant
     */
    public static ServiceEnum getServiceEnumParId(Long serviceId) {
        for (ServiceEnum serviceEnum : values()) {
            if (serviceEnum.serviceId.equals(serviceId)) {
                return serviceEnum;
            }
        }
        throw new IllegalArgumentException("Service inconnu : " + serviceId);
    }

    public Long getServiceId() {
        return serviceId;
    }

    public String getNomService() {
        return nomService;
    }
}
