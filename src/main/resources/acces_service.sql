CREATE TABLE IF NOT EXISTS acces_service (
    nom_appli VARCHAR(64) NOT NULL,
    code_porteur VARCHAR(64) NOT NULL,
    type_utilisateur VARCHAR(16),
    utilisateur_id BIGINT
);
