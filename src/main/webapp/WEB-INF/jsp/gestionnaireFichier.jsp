<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><head><title>Gestionnaire de fichiers</title></head><body>
<form action="affichageGestionnaireFichier.action" method="post" enctype="multipart/form-data">
    <input type="hidden" name="mode" value="add"/>
    <input type="file" name="newfile"/>
    <input type="submit" value="Charger"/>
</form>
<a href="affichageGestionnaireFichier.action?mode=getfolder">Contenu du dossier</a>
</body></html>
